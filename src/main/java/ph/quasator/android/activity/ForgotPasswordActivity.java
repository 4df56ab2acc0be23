/*
 * Collects a login name and an email address, validates them, and runs three chained asynchronous
 * API tasks to request a password reset. Tapping submit starts ForgotPasswordAsyncTask, whose
 * onPreExecute shows a progress dialog and calls forgotPasswordService. That method logs in, then
 * looks up the user by name and email, then sends the forgotPassword request, each step starting
 * from the previous step's success callback. Errors end in failRequest and a final success ends in
 * successRequest; both dismiss the shared progress dialog, show the shared okDialog and finish the
 * activity when its button is tapped.
 */
package ph.quasator.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBForgotPasswordTask;
import ph.quasator.android.worker.rbapi.RBGetForgotPasswordUserTask;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class ForgotPasswordActivity  extends BaseActivity implements View.OnClickListener {

    private EditText editTextLoginName, editTextEmailAddress;
    private Button buttonSubmit;
    private String apiResult;
    /**
     * One AlertDialog is reused for every outcome, and each result method resets its message and
     * positive button before showing it.
     */
    private AlertDialog okDialog;
    /**
     * Assigned in ForgotPasswordAsyncTask.onPreExecute and dismissed by successRequest and
     * failRequest, so those must not run before the task starts.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from the inputs in forgotPasswordService and read later by the nested listeners,
     * which run after that method has returned.
     */
    private String email;
    private String username;
    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The isTablet resource fixes the orientation: landscape on tablets, portrait otherwise.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Initialize toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        okDialog = new AlertDialog.Builder(this).create();

        editTextLoginName = findViewById(R.id.editTextLoginName);
        editTextEmailAddress = findViewById(R.id.editTextEmailAddress);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(this);
    }

    /**
     * The inputs are copied into fields first because the callbacks below use them. Login failure,
     * lookup errors and reset errors each stop the chain at failRequest.
     */
    private void forgotPasswordService() {

        username = editTextLoginName.getText().toString();
        email = editTextEmailAddress.getText().toString();

        UserCreds creds = new UserCreds();
        //service account used to look up the user and request the reset
        creds.setUsername("YOUR_API_USERNAME");
        creds.setPassword("YOUR_API_PASSWORD");

        //login for main system
        RBLoginTask loginTask = new RBLoginTask(false, new LoginListener() {
            @Override
            public void onLoginSuccessful() {

                RBGetForgotPasswordUserTask getForgotPasswordUserTask = new RBGetForgotPasswordUserTask(username, email, new TaskListener() {
                    @Override
                    public void onTaskSuccess() {

                        // The reset request is described entirely by this map: the forgotPassword
                        // action, the portal constant as rt, and the user's typed login name and
                        // email.
                        HashMap<String, String> args = new HashMap<>();
                        args.put("act", "forgotPassword");
                        args.put("rt", Constants.RB_PORTAL);
                        args.put("loginName", username);
                        args.put("email", email);

                        RBForgotPasswordTask forgotPasswordTask = new RBForgotPasswordTask(args, new TaskListener() {
                            @Override
                            public void onTaskSuccess() {
                                successRequest();
                            }

                            @Override
                            public void onTaskError() {
                                failRequest();
                            }

                            @Override
                            public void onSessionExpired() {
                                failRequest();
                            }
                        });
                        forgotPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserCreds());

                    }

                    @Override
                    public void onTaskError() {
                        failRequest();
                    }

                    @Override
                    public void onSessionExpired() {
                        failRequest();
                    }
                });
                // executeOnExecutor throws RejectedExecutionException when the pool cannot take
                // the task; catching it here shows the same failure dialog.
                try {
                    getForgotPasswordUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserCreds());
                } catch (RejectedExecutionException e1) {
                    failRequest();
                }
            }

            @Override
            public void onLoginFailed() {
                failRequest();
            }
        });
        try {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, creds);
        } catch(RejectedExecutionException ex) {
            failRequest();
        }
    }

    /**
     * Shows the shared dialog with the network error text. Its button only cancels, so the
     * activity stays open, and unlike the other two methods it leaves progressDialog alone.
     */
    private void networkError() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                okDialog.setMessage(getString(R.string.network_error));
                okDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                okDialog.cancel();
                            }
                        });
                okDialog.show();
            }
        });
    }

    /**
     * runOnUiThread lets this be called from any thread and runs it at once when already on the UI
     * thread. Tapping OK closes the screen.
     */
    private void successRequest() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                okDialog.setMessage(getString(R.string.change_password_success));
                okDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                okDialog.cancel();
                                finish();
                            }
                        });
                okDialog.show();
            }
        });
    }

    /**
     * Same flow as successRequest but with the failure text; each listener error and
     * expired-session callback leads here.
     */
    private void failRequest() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                okDialog.setMessage(getString(R.string.change_password_failed));
                okDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                okDialog.cancel();
                                finish();
                            }
                        });
                okDialog.show();
            }
        });
    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    @Override
    public void onClick(View v) {

        // The three checks run independently so every problem is flagged at once. For an empty
        // email, invalid_email is set first and then replaced by required_field.
        if (v == buttonSubmit) {

            // This local variable shadows the email field; the field is set later, in
            // forgotPasswordService.
            String email = editTextEmailAddress.getText().toString();
            if (!checkEmail(email)) {
                editTextEmailAddress.setError(getString(R.string.invalid_email));
            }

            if(editTextLoginName.getText().toString().trim().length() == 0) {
                editTextLoginName.setError(getString(R.string.required_field));
            }

            if(editTextEmailAddress.getText().toString().trim().length() == 0) {
                editTextEmailAddress.setError(getString(R.string.required_field));
            }

            if (checkEmail(email) && editTextLoginName.getText().toString().trim().length() != 0
                    && editTextEmailAddress.getText().toString().trim().length() != 0) {
                new ForgotPasswordAsyncTask().execute();
            }
        }
    }

    /**
     * The toolbar's up arrow acts like the back button and closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * doInBackground only returns apiResult and onPostExecute does nothing, so the outcome arrives
     * only through the listener callbacks.
     */
    private class ForgotPasswordAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog must be assigned before forgotPasswordService runs, because failRequest
            // dismisses it and runs at once on the main thread if the executor rejects the login
            // task.
            progressDialog = ProgressDialog.show(ForgotPasswordActivity.this, "",
                    getString(R.string.loading), true);
            // Reads the fields and starts the requests here, on the main thread.
            forgotPasswordService();
        }

        @Override
        protected String doInBackground(String... params) {
            return apiResult;
        }

        @Override
        protected void onPostExecute(String response) {
        }
    }
}
