/*
 * Drives the login screen through its outcomes: accepted, left blank, refused, and accepted but
 * followed by a failed profile load. Each test builds the activity with Robolectric, fills in or
 * leaves the two fields, and clicks the login button. It then waits on the main looper for a
 * dialog, toast or started activity before asserting. logIn calls connect on the screen before
 * typing, so these tests take the network path.
 */
package ph.quasator.android.activity.login;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.util.data.SharedPreferencesProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void rightPasswordOpensMainAndStoresTheLogin() {
        MainActivity main = signIn(MainActivity.class);

        // A successful login must leave both the username and the password stored for later
        // launches.
        assertEquals(USERNAME, SharedPreferencesProvider.getInstance().getStoredUsername());
        assertEquals(PASSWORD, SharedPreferencesProvider.getInstance().getStoredPassword());
        assertEquals("Meetings", main.getSupportActionBar().getTitle());
        // idleUntil is needed because the subscription may only reach the server through later
        // looper work; the check passes once any recorded subscription carries USERNAME under
        // "user".
        idleUntil(() -> server.subscriptions().stream().anyMatch(s -> USERNAME.equals(s.get("user"))));
    }

    @Test
    public void emptyFieldsShowRequiredOnEach() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonLogin).performClick();

        String required = login.getString(R.string.required_field);
        assertEquals(required, ((EditText) login.findViewById(R.id.editTextUsername)).getError());
        assertEquals(required, ((EditText) login.findViewById(R.id.editTextPassword)).getError());
        // Blank fields must stop the attempt before any dialog is shown, so no dialog exists at
        // all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndClearsIt() {
        LoginActivity login = logIn("wrong");
        // Waits for an AlertDialog specifically, since while the request runs the latest dialog
        // may be of another type.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.invalid_credentials),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After a refusal the password field is emptied, and no activity is started, so the user
        // stays on the login screen.
        assertEquals("", ((EditText) login.findViewById(R.id.editTextPassword)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void profileLoadFailureHidesTheProgress() {
        // The session ends between the login and the profile query.
        Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
        // Each task submitted to AsyncTask first expires all server sessions and then runs on the
        // normal pool; the login task makes a fresh session, but the profile query that runs after
        // it finds that session gone.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            server.expireSessions();
            pool.execute(task);
        });
        LoginActivity login = logIn(PASSWORD);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(login.getString(R.string.message_load_data_failed), ShadowToast.getTextOfLatestToast());
        // The latest dialog, still the one shown during loading, must now be dismissed, and no
        // activity may be started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Builds a fresh LoginActivity, connects it, types USERNAME and the given password, and clicks
     * login; it returns at once, so callers wait for the outcome themselves.
     */
    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        connect(login);
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }
}
