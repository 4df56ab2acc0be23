/*
 * Runs the connectivity check a presenter asks for.
 */
package ph.quasator.android.activity.base;

public interface BaseWorker {
    public void checkNetworkConnection();
}
