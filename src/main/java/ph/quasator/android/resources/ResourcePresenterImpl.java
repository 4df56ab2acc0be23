/*
 * Sits between a ResourceView and a ResourceWorkerImpl that it creates with itself as the
 * callback. It forwards load requests to the worker and turns the outcomes into view calls.
 */
package ph.quasator.android.resources;

import ph.quasator.android.util.data.DataProvider;

public class ResourcePresenterImpl implements ResourcePresenter {

    private final ResourceView view;
    private final ResourceWorker worker;

    public ResourcePresenterImpl(ResourceView view) {
        this.view = view;
        this.worker = new ResourceWorkerImpl(this);
    }

    @Override
    public void getResources(boolean iseEvent, String func) {
        this.worker.getResources(iseEvent, func);
    }

    @Override
    public void onResourcesLoaded() {
        // Success alone does not navigate: if the summary list in the shared DataProvider is
        // empty, the view shows the no-resources state instead.
        if (DataProvider.getInstance().getUserResourcesSummaryList().isEmpty()) {
            view.onNoResourcesAvailable();
        } else {
            view.navigateToResources();
        }
    }

    @Override
    public void onResourcesLoadFailed() {
        view.onResourceLoadFailed();
    }
}
