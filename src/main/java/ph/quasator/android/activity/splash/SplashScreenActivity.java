/*
 * Decides at launch whether to sign in automatically or show the login screen, acting as the view
 * of a login presenter. The presenter's outcome arrives through loginSuccessful, loginFailed or
 * loadDataFailed. Each of these leads to navigateTo, which starts the next screen in a cleared
 * task and closes this one.
 */
package ph.quasator.android.activity.splash;

import android.content.Intent;
import android.os.Bundle;

import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.MainMultiPaneActivity;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.login.LoginActivity;
import ph.quasator.android.activity.login.LoginPresenter;
import ph.quasator.android.activity.login.LoginPresenterImpl;
import ph.quasator.android.activity.login.LoginView;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.SharedPreferencesProvider;

/**
 * The launcher. With the credentials a successful login stored, it signs in again through the
 * login presenter and opens the main screen; otherwise, or when that fails, the login screen.
 */
public class SplashScreenActivity extends BaseActivity implements LoginView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened from a push notification, the main screen starts on the notifications tab.
        if (getIntent().getBooleanExtra(Constants.BUNDLE_FROM_NOTIF, false)) {
            SharedPreferencesProvider.getInstance().setLastActiveTab(5);
        }

        String username = SharedPreferencesProvider.getInstance().getStoredUsername();
        String password = SharedPreferencesProvider.getInstance().getStoredPassword();
        // Stored values must be non-null, because validateInput calls isEmpty on both.
        if (validateInput(username, password)) {
            LoginPresenter presenter = new LoginPresenterImpl(this);
            // The result comes back later through this class's LoginView callbacks.
            presenter.login(username, password);
        } else {
            navigateTo(LoginActivity.class);
        }
    }

    private void navigateTo(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // The cleared task means Back cannot return to the splash or to an older screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigateToForgotPassword() {
    }

    @Override
    public void navigateToMain() {
        // The isTablet resource picks the multi-pane host.
        if (getResources().getBoolean(R.bool.isTablet)) {
            navigateTo(MainMultiPaneActivity.class);
        } else {
            navigateTo(MainActivity.class);
        }
    }

    @Override
    public void loginStarted() {
    }

    @Override
    public void loginSuccessful() {
        navigateToMain();
    }

    @Override
    public void loginFailed() {
        // A rejected login and a failed data load both fall back to the login screen.
        navigateTo(LoginActivity.class);
    }

    @Override
    public void loadDataFailed() {
        navigateTo(LoginActivity.class);
    }

    @Override
    public boolean validateInput(String username, String password) {
        // Both values must be non-empty: "user" with "" gives false.
        return !username.isEmpty() && !password.isEmpty();
    }
}
