/*
 * Callbacks that a data load reports: started, successful, session expired or failed.
 */
package ph.quasator.android.util.listener;

public interface LoadDataListener
{
    void onLoadDataStarted();
    
    void onLoadDataSuccessful();
    
    void onSessionExpired();
    
    void onLoadDataFailed();
}
