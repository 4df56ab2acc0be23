/*
 * Starts one events fetch for each loadEvents call and turns the task's outcomes into presenter
 * callbacks. It tells the presenter the load started before anything else. It then runs
 * RBGetEventsTask on the shared AsyncTask thread pool with the stored credentials. If there is no
 * session id, it reports an expired session instead.
 */
package ph.quasator.android.fragment.events;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetEventsTask;

public class EventsWorkerImpl implements EventsWorker {
    private final TaskListener listener;
    private final EventsPresenter presenter;

    public EventsWorkerImpl(EventsPresenter presenter) {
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
    public void loadEvents() {
        presenter.onLoadDataStarted();
        final UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        // No request is sent without a session id; the presenter's expiry path logs in and then
        // calls loadEvents again.
        if (userCreds.getSessionId() != null) {
            final RBGetEventsTask task = new RBGetEventsTask(listener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                // A refused submission is reported as an ordinary task error, so the view's
                // progress dialog still closes.
                listener.onTaskError();
            }
        } else {
            listener.onSessionExpired();
        }
    }
}
