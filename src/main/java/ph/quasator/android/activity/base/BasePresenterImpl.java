/*
 * Relays between view and worker: checkNetworkConnection goes to the worker created here, and the
 * worker's result calls come back here and are passed unchanged to the view.
 */
package ph.quasator.android.activity.base;

public class BasePresenterImpl implements BasePresenter {

    private final BaseView view;
    private final BaseWorker worker;

    public BasePresenterImpl(BaseView view){
        this.view = view;
        worker = new BaseWorkerImpl(this);
    }

    @Override
    public void checkNetworkConnection(){
        worker.checkNetworkConnection();
    }

    @Override
    public void hasInternetConnection(){
        view.onHasInternetConnection();
    }

    @Override
    public void hasNoInternetConnection(){
        view.onNoInternetConnection();
    }
}
