/*
 * Callbacks the login screen offers its presenter: navigation, progress and result reporting, and
 * input validation.
 */
package ph.quasator.android.activity.login;

public interface LoginView {
    void navigateToForgotPassword();
    void navigateToMain();

    void loginStarted();
    void loginSuccessful();
    void loginFailed();
    void loadDataFailed();

    boolean validateInput(String username, String password);
}
