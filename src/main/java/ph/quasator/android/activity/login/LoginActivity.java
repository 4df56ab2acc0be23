/*
 * Login screen that collects a username and password, checks that neither is empty and hands them
 * to the presenter. The presenter reports back through loginStarted, loginSuccessful, loginFailed
 * and loadDataFailed. Those callbacks show or hide the progress dialog, then either open the main
 * screen or show a message. The isTablet resource sets both the locked orientation and which main
 * screen is opened.
 */
package ph.quasator.android.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ph.quasator.android.R;
import ph.quasator.android.activity.ForgotPasswordActivity;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.MainMultiPaneActivity;
import ph.quasator.android.activity.base.BaseActivity;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener, TextView.OnEditorActionListener {

    private LoginPresenter presenter;
    private AlertDialog okDialog;

    private EditText editTextUsername, editTextPassword;
    private Button buttonLogin;
    private TextView textForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Tablets are locked to landscape and phones to portrait, using the same isTablet flag
        // that navigateToMain uses to choose the multi-pane main screen.
        if(getResources().getBoolean(R.bool.isTablet)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The presenter builds its own worker, so the whole view, presenter and worker chain is
        // wired by this one call and must exist before any click can reach presenter.login.
        presenter = new LoginPresenterImpl(this);

        editTextUsername = findViewById(R.id.editTextUsername);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        textForgotPassword = findViewById(R.id.textForgotPassword);

        // Only the password field gets the editor listener, so pressing Done on the keyboard
        // submits from that field alone.
        editTextPassword.setOnEditorActionListener(this);
        buttonLogin.setOnClickListener(this);
        textForgotPassword.setOnClickListener(this);

        // A single dialog is created once and reused by loginFailed, which resets its message and
        // button each time it is shown.
        okDialog = new AlertDialog.Builder(this).create();
    }

    @Override
    protected void onResume() {
        super.onResume();

        super.isConnected();
    }

    @Override
    public void onClick(View v) {
        if(v == buttonLogin) {
            // Both values are trimmed, so a field holding only spaces counts as empty and is
            // rejected by validateInput.
            String username = editTextUsername.getText().toString().trim();
            String password = editTextPassword.getText().toString().trim();

            if (validateInput(username, password)) {
                presenter.login(username, password);
            }
        }

        if(v == textForgotPassword){
            navigateToForgotPassword();
        }
    }

    @Override
    public void navigateToForgotPassword() {
        Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void navigateToMain() {
        Intent intent;
        if(getResources().getBoolean(R.bool.isTablet)){
            intent = new Intent(this, MainMultiPaneActivity.class);
        }
        else {
            intent = new Intent(this, MainActivity.class);
        }

        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back on the main
        // screen does not return to this login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    @Override
    public void loginStarted() {
        super.showProgressDialog();
    }

    @Override
    public void loginSuccessful() {
        super.hideProgressDialog();

        // The progress dialog is hidden before navigating, so it is not left open over the next
        // screen.
        navigateToMain();
    }

    @Override
    public void loginFailed() {
        super.hideProgressDialog();

        // Connectivity is checked at failure time to tell bad credentials apart from a lost
        // network. Only the credentials case clears the password and shows the dialog.
        if(isConnected()) {
            editTextPassword.setText("");

            okDialog.setMessage(getString(R.string.invalid_credentials));
            okDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    okDialog.cancel();
                }
            });
            okDialog.show();
        }
        else {
            showMessage(getString(R.string.message_no_network));
        }
    }

    @Override
    public void loadDataFailed() {
        super.hideProgressDialog();
        super.showMessage(getString(R.string.message_load_data_failed));
    }

    @Override
    public boolean validateInput(String username, String password) {

        // Both checks run before returning, so each empty field gets its own error marker. For
        // example, if both are empty, both fields are marked and the method returns false.
        if(username.isEmpty()){
            editTextUsername.setError(getString(R.string.required_field));
        }
        if(password.isEmpty()){
            editTextPassword.setError(getString(R.string.required_field));
        }

        if((username.isEmpty()) || (password.isEmpty())){
            return false;

        }

        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits. The method returns false, so the event is not reported as
        // consumed.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            String username = editTextUsername.getText().toString().trim();
            String password = editTextPassword.getText().toString().trim();

            if (validateInput(username, password)) {
                presenter.login(username, password);
            }
        }
        return false;
    }
}
