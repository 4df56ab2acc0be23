/*
 * Declares four callbacks for the start, success and failure of a data load, and for an expired
 * session during it.
 */
package ph.quasator.android.util.listener;

public interface LoadDataEvents
{
    void loadDataStarted();
    void loadDataSuccessful();
    void loadDataFailed();
    void sessionExpired();
}
