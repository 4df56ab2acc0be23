/*
 * Runs RBGetResourcesSummaryTask on the shared thread pool with the stored user credentials and
 * reports back through the presenter. Success goes to onResourcesLoaded, while a task error, an
 * expired session and a rejected launch each go to onResourcesLoadFailed.
 */
package ph.quasator.android.resources;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetResourcesSummaryTask;

public class ResourceWorkerImpl implements ResourceWorker {

    /**
     * The listener is built before the constructor assigns presenter, but its methods run only
     * once a task finishes, by which time presenter is set.
     */
    private final TaskListener resourcesListener = new TaskListener() {

        @Override
        public void onTaskSuccess() {
            presenter.onResourcesLoaded();
        }

        @Override
        public void onTaskError() {
            presenter.onResourcesLoadFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onResourcesLoadFailed();
        }
    };

    private final ResourcePresenter presenter;

    public ResourceWorkerImpl(ResourcePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void getResources(boolean isEvent, String func) {
        UserCreds creds = DataProvider.getInstance().getUserCreds();
        RBGetResourcesSummaryTask getResourcesSummaryTask = new RBGetResourcesSummaryTask(
                isEvent,
                func,
                resourcesListener);

        try {
            // THREAD_POOL_EXECUTOR lets this task run alongside others. When the pool cannot
            // accept it, the failure is reported straight away on the calling thread.
            getResourcesSummaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, creds);
        } catch (RejectedExecutionException e) {
            presenter.onResourcesLoadFailed();
        }
    }
}
