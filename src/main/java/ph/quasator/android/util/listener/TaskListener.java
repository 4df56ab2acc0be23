/*
 * Callbacks a background task uses to report success, an error or an expired session.
 */
package ph.quasator.android.util.listener;

public interface TaskListener
{
    void onTaskSuccess();
    
    void onTaskError();
    
    void onSessionExpired();
}
