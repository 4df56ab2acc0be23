/*
 * Connects a summary presenter to its view and to a worker it creates, passing itself so the
 * worker holds a reference back to it.
 */
package ph.quasator.android.fragment.resources;

public class ResourcesSummaryPresenterImpl implements ResourcesSummaryPresenter{
    private final ResourcesSummaryView view;
    private final ResourcesSummaryWorker worker;

    public ResourcesSummaryPresenterImpl(ResourcesSummaryView view){
        this.view = view;
        this.worker = new ResourcesSummaryWorkerImpl(this);
    }
}
