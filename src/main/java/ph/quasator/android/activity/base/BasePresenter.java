/*
 * Starts a connectivity check and receives its result from the worker.
 */
package ph.quasator.android.activity.base;

public interface BasePresenter {
    public void checkNetworkConnection();
    public void hasInternetConnection();
    public void hasNoInternetConnection();
}
