/*
 * Callbacks that report whether a login attempt succeeded or failed.
 */
package ph.quasator.android.util.listener;

public interface LoginListener
{
    void onLoginSuccessful();
    
    void onLoginFailed();
}
