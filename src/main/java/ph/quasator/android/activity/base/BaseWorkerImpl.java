/*
 * Runs a NetworkCheckerTask on the shared AsyncTask thread pool and turns its outcome into a
 * presenter call. A true result reports a connection; false or a task error reports none.
 */
package ph.quasator.android.activity.base;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.application.AppBase;
import ph.quasator.android.util.listener.ExtendedTaskListener;
import ph.quasator.android.worker.NetworkCheckerTask;

public class BaseWorkerImpl implements BaseWorker {
    private final BasePresenter presenter;

    public BaseWorkerImpl(BasePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void checkNetworkConnection(){
        ExtendedTaskListener listener = new ExtendedTaskListener() {
            @Override
            public void onTaskSuccess(Object object) {
                // The result object must be a Boolean for this unboxing cast to succeed.
                boolean connected = (boolean) object;
                if(connected){
                    presenter.hasInternetConnection();
                } else {
                    presenter.hasNoInternetConnection();
                }
            }

            @Override
            public void onTaskSuccess() {
            }

            @Override
            public void onTaskError() {
                // An error counts as no connection, so the view's flag ends false.
                presenter.hasNoInternetConnection();
            }

            @Override
            public void onSessionExpired() {
            }
        };
        NetworkCheckerTask task = new NetworkCheckerTask(AppBase.getAppContext(), listener);
        try{
            // If the pool refuses the task, no presenter call follows and the view's flag keeps
            // its old value.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e){

        }
    }
}
