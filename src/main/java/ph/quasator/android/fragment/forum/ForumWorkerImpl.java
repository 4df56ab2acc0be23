/*
 * Runs each forum request as a network task on the AsyncTask thread pool, using the credentials
 * held by DataProvider, and reports back to the presenter through one TaskListener per request
 * type. Each request checks the session id first: when it is null no task starts and the
 * listener's onSessionExpired fires at once, which leads to the presenter's re-login. Only the
 * load reports a start, so only loading shows the progress bar.
 */
package ph.quasator.android.fragment.forum;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBCreateCommentTask;
import ph.quasator.android.worker.rbapi.RBDeleteRecordTask;
import ph.quasator.android.worker.rbapi.RBGetCommentsTask;

public class ForumWorkerImpl implements ForumWorker {
    private final ForumPresenter presenter;

    public ForumWorkerImpl(ForumPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadDataComments(String id) {
        // Reported before the session check, so progress shows even when the load ends at once
        // with an expired session; sessionExpired then hides it.
        presenter.onLoadDataStarted();
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        if (userCreds.getSessionId() != null) {

            RBGetCommentsTask task = new RBGetCommentsTask(id, loadCommentsListener);

            // executeOnExecutor throws RejectedExecutionException when the pool cannot take the
            // task; this takes the same error path as a failed request.
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                loadCommentsListener.onTaskError();
            }

        } else {
            loadCommentsListener.onSessionExpired();
        }
    }

    @Override
    public void addComment(String id, String comment) {
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        if (userCreds.getSessionId() != null) {

            // The task takes the comment text first and the exchange id second, the reverse of
            // this method's parameter order.
            RBCreateCommentTask task = new RBCreateCommentTask(comment, id, addCommentsListener);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                addCommentsListener.onTaskError();
            }

        } else {
            addCommentsListener.onSessionExpired();
        }
    }

    @Override
    public void deleteComment(String id) {
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        if (userCreds.getSessionId() != null) {

            // Here id is the comment's own id, as passed from the fragment's delete dialog, not
            // the exchange id.
            RBDeleteRecordTask task = new RBDeleteRecordTask(id, deleteCommentsListener);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                deleteCommentsListener.onTaskError();
            }

        } else {
            deleteCommentsListener.onSessionExpired();
        }
    }

    /**
     * Each listener routes success and error to its own presenter callback, while all three send
     * an expired session to the same onSessionExpired.
     */
    private final TaskListener loadCommentsListener = new TaskListener() {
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

    private final TaskListener addCommentsListener = new TaskListener() {
        @Override
        public void onTaskSuccess() {
            presenter.onCommentAdded();
        }

        @Override
        public void onTaskError() {
            presenter.onAddCommentFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onSessionExpired();
        }
    };

    private final TaskListener deleteCommentsListener = new TaskListener() {
        @Override
        public void onTaskSuccess() {
            presenter.onCommentDeleted();
        }

        @Override
        public void onTaskError() {
            presenter.onDeleteCommentFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onSessionExpired();
        }
    };
}
