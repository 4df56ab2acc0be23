/*
 * Starts one destinations fetch for each loadData call and turns the task's outcomes into
 * presenter callbacks. It first tells the presenter that the load started. It then runs
 * RBGetDestinationsTask on the shared AsyncTask thread pool with the stored credentials. If no
 * session id is present, it reports an expired session at once.
 */
package ph.quasator.android.fragment.destinations;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetDestinationsTask;

public class DestinationsWorkerImpl implements DestinationsWorker {
    private final TaskListener listener;
    private final DestinationsPresenter presenter;

    public DestinationsWorkerImpl(DestinationsPresenter presenter) {
        // Each task outcome maps one-to-one onto the matching presenter callback.
        this.listener = new TaskListener() {
            @Override
            public void onTaskSuccess() {
                presenter.onLoadDataSuccessful();
            }

            @Override
            public void onTaskError() {
                presenter.onLoadDataFailed();
            }

            @Override
            public void onSessionExpired() {
                presenter.onSessionExpired();
            }
        };
        this.presenter = presenter;
    }

    @Override
    public void loadData() {
        presenter.onLoadDataStarted();
        final UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        // Without a session id no request is sent; the presenter's expiry path logs in and calls
        // loadData again.
        if (userCreds.getSessionId() != null) {
            final RBGetDestinationsTask task = new RBGetDestinationsTask(listener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                // A refused submission is reported as an ordinary task error, so the presenter
                // still ends the load.
                listener.onTaskError();
            }
        } else {
            listener.onSessionExpired();
        }
    }
}
