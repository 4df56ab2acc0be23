/*
 * Runs the network tasks that list and download resources and turns their results into presenter
 * callbacks. Each request first reports that loading started, so the progress dialog appears, and
 * then checks the stored session id. Without one it reports expiry at once; otherwise it runs the
 * task on AsyncTask's shared thread pool with the current credentials. Two listeners keep the
 * results apart: list results go to the load callbacks and download results to the download
 * callbacks, while expiry from either one goes to the same presenter method.
 */
package ph.quasator.android.fragment.resource;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBDownloadResourceTask;
import ph.quasator.android.worker.rbapi.RBGetResourcesTask;

public class ResourceWorkerImpl implements ResourceWorker{
    private final ResourcePresenter presenter;

    public ResourceWorkerImpl(ResourcePresenter presenter){
        this.presenter = presenter;
    }

    /**
     * This field initializer runs before the constructor body, which is fine because the listener
     * reads presenter only when a task calls it later.
     */
    private final TaskListener getResourcesListener = new TaskListener() {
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

    private final TaskListener downloadResourcesListener = new TaskListener() {
        @Override
        public void onTaskSuccess() {
            presenter.onDownloadSuccessful();
        }

        @Override
        public void onTaskError() {
            presenter.onDownloadFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onSessionExpired();
        }
    };

    @Override
    public void loadResources(boolean flag, String key, String id) {
        presenter.onLoadDataStarted();
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        // A null session id means there is no logged-in session, so no task starts.
        if (userCreds.getSessionId()!= null){
            RBGetResourcesTask task;
            task = new RBGetResourcesTask(flag, key, id, getResourcesListener);
            try {
                // THREAD_POOL_EXECUTOR lets list and download tasks run in parallel rather than on
                // AsyncTask's default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                // A rejected task still reports failure, so the progress dialog shown at start
                // gets hidden.
                presenter.onLoadDataFailed();
            }
        } else presenter.onSessionExpired();
    }

    @Override
    public void downloadResource(UserResource resource) {
        presenter.onLoadDataStarted();
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        if (userCreds.getSessionId()!= null){
            RBDownloadResourceTask task;
            task = new RBDownloadResourceTask(resource, downloadResourcesListener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                // Goes through the download listener so a rejection ends in onDownloadFailed, just
                // like a task error.
                downloadResourcesListener.onTaskError();
            }
        } else downloadResourcesListener.onSessionExpired();
    }
}
