/*
 * Sits between the view and the worker and passes itself to the worker as the login listener. A
 * successful login triggers a profile fetch. A successful profile load starts push registration
 * and then tells the view that login succeeded. Login failure maps to loginFailed, while load
 * failure and session expiry both map to loadDataFailed.
 */
package ph.quasator.android.activity.login;

public class LoginPresenterImpl implements LoginPresenter {

    private final LoginView view;
    private final LoginWorker worker;

    public LoginPresenterImpl(LoginView view){
        this.view = view;

        worker = new LoginWorkerImpl(this);
    }

    @Override
    public void login(String username, String password) {
        worker.login(username, password, this);
    }

    @Override
    public void onLoginSuccessful() {
        worker.getUserProfile();
    }

    @Override
    public void onLoginFailed() {
        view.loginFailed();
    }

    @Override
    public void onLoadDataStarted() {
        view.loginStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        worker.registerForPush();

        view.loginSuccessful();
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
