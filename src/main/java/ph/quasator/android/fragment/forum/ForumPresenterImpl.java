/*
 * Passes the fragment's load, add and delete requests to a ForumWorker and maps the worker's
 * callbacks to ForumView calls. It also handles an expired session from any of the three requests
 * by logging in again with the stored credentials and then reloading the comments. The
 * signedInAgain flag limits this to one login per load: if the reload after that login finds the
 * session expired again, the result is reported as a load failure instead.
 */
package ph.quasator.android.fragment.forum;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class ForumPresenterImpl implements ForumPresenter {
    private final ForumView view;
    private final ForumWorker worker;
    // Set while the load retried after a fresh login runs.
    private boolean signedInAgain;

    public ForumPresenterImpl(ForumView view) {
        this.view = view;
        worker = new ForumWorkerImpl(this);
    }

    @Override
    public void loadComments(String id) {
        worker.loadDataComments(id);
    }

    @Override
    public void addComment(String id, String comment) {
        worker.addComment(id, comment);
    }

    @Override
    public void onCommentAdded() {
        view.commentAdded();
    }

    @Override
    public void onAddCommentFailed() {
        view.addCommentFailed();
    }

    @Override
    public void deleteComment(String id) {
        worker.deleteComment(id);
    }

    @Override
    public void onCommentDeleted() {
        view.commentDeleted();
    }

    @Override
    public void onDeleteCommentFailed() {
        view.deleteCommentFailed();
    }

    @Override
    public void onLoadDataStarted() {
        view.loadDataStarted();
    }

    /**
     * Clearing the flag on every load result, success or failure, lets the next expired session
     * try a fresh login again.
     */
    @Override
    public void onLoadDataSuccessful() {
        signedInAgain = false;
        view.loadDataSuccessful();
    }

    @Override
    public void onLoadDataFailed() {
        signedInAgain = false;
        view.loadDataFailed();
    }

    /**
     * Example: a load finds the session expired, login succeeds and sets the flag, and
     * loadComments runs again; if that reload expires too, this call sees the flag and reports
     * onLoadDataFailed, which clears it.
     */
    @Override
    public void onSessionExpired() {
        view.sessionExpired();
        // A session rejected again right after a fresh login is a failure, not a new login.
        if (signedInAgain) {
            onLoadDataFailed();
            return;
        }
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        // After a successful login the retry is always a comment reload, also when the expired
        // request was an add or a delete.
        RBLoginTask task = new RBLoginTask(new LoginListener() {
            @Override
            public void onLoginSuccessful() {
                signedInAgain = true;
                view.loadComments();
            }

            @Override
            public void onLoginFailed() {
                onLoadDataFailed();
            }
        });

        // A thread pool that refuses the login task counts as a failed load.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
        } catch (RejectedExecutionException e) {
            onLoadDataFailed();
        }
    }
}
