/*
 * Presenter for the destinations screen. It passes load requests to a DestinationsWorkerImpl it
 * creates, relays the worker's started, successful and failed callbacks to the view, and records
 * in DataProvider whether destinations loaded. When the worker reports an expired session, it logs
 * in again with the stored credentials through RBLoginTask and repeats the load once. A failed
 * login, a rejected login task or a second expiry during that retry ends as a failed load.
 */
package ph.quasator.android.fragment.destinations;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class DestinationsPresenterImpl implements DestinationsPresenter {
    private final DestinationsView view;
    private final DestinationsWorker worker;
    // Set while the load retried after a fresh login runs.
    private boolean signedInAgain;

    public DestinationsPresenterImpl(DestinationsView view) {
        this.view = view;
        // Passing this lets the worker report every outcome back through the presenter callbacks
        // below.
        worker = new DestinationsWorkerImpl(this);
    }

    @Override
    public void loadData() {
        worker.loadData();
    }

    @Override
    public void onLoadDataStarted() {
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        // Clearing the flag on each final outcome lets an expiry in a later load start a fresh
        // login again.
        signedInAgain = false;
        view.loadDataSuccessful();
        DataProvider.getInstance().setDestinationsLoaded(true);
    }

    @Override
    public void onLoadDataFailed() {
        signedInAgain = false;
        view.loadDataFailed();
        DataProvider.getInstance().setDestinationsLoaded(false);
    }

    @Override
    public void onSessionExpired() {
        view.sessionExpired();
        // A session rejected again right after a fresh login is a failure, not a new login.
        if (signedInAgain) {
            onLoadDataFailed();
            return;
        }
        final UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        final RBLoginTask task = new RBLoginTask(new LoginListener() {
            @Override
            public void onLoginSuccessful() {
                // Set before the retry, so an expiry reported by that retry takes the failure
                // branch instead of logging in again.
                signedInAgain = true;
                worker.loadData();
            }

            @Override
            public void onLoginFailed() {
                onLoadDataFailed();
            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
        } catch (RejectedExecutionException e) {
            onLoadDataFailed();
        }
    }
}
