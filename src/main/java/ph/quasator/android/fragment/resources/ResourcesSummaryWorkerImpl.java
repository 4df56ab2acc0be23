/*
 * Summary worker that keeps the presenter it is given; ResourcesSummaryPresenterImpl passes itself
 * here when it is built.
 */
package ph.quasator.android.fragment.resources;

public class ResourcesSummaryWorkerImpl implements ResourcesSummaryWorker{
    private final ResourcesSummaryPresenter presenter;

    public ResourcesSummaryWorkerImpl(ResourcesSummaryPresenter presenter){
        this.presenter = presenter;
    }
}
