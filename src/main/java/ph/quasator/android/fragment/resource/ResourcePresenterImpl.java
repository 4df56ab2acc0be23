/*
 * Relays calls between the view and a worker it creates itself. Requests from the fragment pass
 * straight to the worker, and each worker callback maps onto one view method. Session expiry
 * reaches the view as loadDataFailed, so the view's sessionExpired is not called from here.
 */
package ph.quasator.android.fragment.resource;

import ph.quasator.android.model.UserResource;

public class ResourcePresenterImpl implements ResourcePresenter {
    private final ResourceView view;
    private final ResourceWorker worker;

    public ResourcePresenterImpl(ResourceView view){
        this.view = view;
        // Passing this makes the presenter the target for every callback from the worker.
        this.worker = new ResourceWorkerImpl(this);
    }

    @Override
    public void loadResources(boolean flag, String key, String id) {
        worker.loadResources(flag, key, id);
    }

    @Override
    public void downloadResource(UserResource resource) {
        worker.downloadResource(resource);
    }

    @Override
    public void onDownloadSuccessful() {
        view.downloadSuccessful();
    }

    @Override
    public void onDownloadFailed() {
        view.downloadFailed();
    }

    @Override
    public void onLoadDataStarted() {
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        view.loadDataSuccessful();
    }

    @Override
    public void onLoadDataFailed() {
        view.loadDataFailed();
    }

    @Override
    public void onSessionExpired() {
        view.loadDataFailed();
    }
}
