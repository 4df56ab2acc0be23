/*
 * Runs each login step as an AsyncTask on the shared thread pool and reports results to the
 * presenter. login writes the credentials into the UserCreds object held by DataProvider, and
 * getUserProfile reads that same object, so the profile fetch must follow login. If the executor
 * rejects a task, login or profile loading turns that into a failure callback, while push
 * registration ignores it.
 */
package ph.quasator.android.activity.login;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RegisterPushTokenTask;
import ph.quasator.android.worker.rbapi.RBGetProfileTask;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class LoginWorkerImpl implements LoginWorker {

    private final LoginPresenter presenter;

    public LoginWorkerImpl(LoginPresenter presenter){
        this.presenter = presenter;
    }

    /**
     * Stores the credentials in shared preferences before notifying the presenter, so they are
     * saved by the time the view navigates away.
     */
    private final TaskListener profileListener = new TaskListener() {
        @Override
        public void onTaskSuccess() {
            UserCreds userCreds = DataProvider.getInstance().getUserCreds();
            SharedPreferencesProvider.getInstance().storeLoginCreds(userCreds);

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

    @Override
    public void login(String username, String password, LoginListener loginListener) {
        // Signals the start first so the progress dialog is showing before the task is queued. If
        // the task is rejected, onLoadDataFailed hides that dialog again.
        presenter.onLoadDataStarted();
        // Username and password are set on the shared instance itself, and the login task then
        // receives that instance.
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        userCreds.setUsername(username);
        userCreds.setPassword(password);

        RBLoginTask loginTask = new RBLoginTask(loginListener);
        try {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
        }
        catch(RejectedExecutionException e){
            presenter.onLoadDataFailed();
        }
    }

    @Override
    public void getUserProfile() {
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        RBGetProfileTask profileTask = new RBGetProfileTask(profileListener);
        try {
            profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
        }
        catch(RejectedExecutionException e){
            // A rejected profile task goes through the same error path as a task that fails while
            // running.
            profileListener.onTaskError();
        }
    }

    @Override
    public void registerForPush() {
        RegisterPushTokenTask registerPushTokenTask = new RegisterPushTokenTask();
        try {
            // A rejected push task is ignored. The presenter reports login success right after
            // calling this either way.
            registerPushTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
        catch(RejectedExecutionException e){
            // do nothing
        }
    }
}
