/*
 * Drives the password reset screen through its outcomes. A matching login name and address gets a
 * success dialog. The new password is then pulled from the printed mail and must sign in from the
 * same login screen that opened the reset. An unknown pairing gets the failure dialog. Empty or
 * malformed fields get field errors and no dialog at all. submit and message both work on the
 * latest dialog that Robolectric recorded.
 */
package ph.quasator.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordActivityTest extends AppTest {

    @Test
    public void resetPasswordFromLoginSignsInWithTheMailedPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        connect(login);
        login.findViewById(R.id.textForgotPassword).performClick();
        ForgotPasswordActivity forgot = startNext(ForgotPasswordActivity.class);

        // The stand-in prints the mail with the new password.
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // The real stream is kept so that the finally block can restore it even if submit throws;
        // otherwise later tests would keep printing into this buffer.
        PrintStream out = System.out;
        // Autoflush pushes each println into the buffer at once, so the mail is complete when the
        // buffer is read.
        System.setOut(new PrintStream(mail, true));
        try {
            submit(forgot, "ana", "ana.reyes@example.com");
        } finally {
            System.setOut(out);
        }
        // Success is judged only by the dialog's message matching the string resource.
        assertEquals(forgot.getString(R.string.change_password_success), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the reset screen, which leaves the original login screen
        // to be used below.
        idleUntil(forgot::isFinishing);

        // The group takes the run of non-space characters after "is now: ". A mail reading "... is
        // now: abc123 ..." yields abc123, and find fails the test if no such text was printed.
        Matcher password = Pattern.compile("is now: (\\S+)").matcher(mail.toString());
        assertTrue(password.find());
        ((EditText) login.findViewById(R.id.editTextUsername)).setText("ana");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password.group(1));
        login.findViewById(R.id.buttonLogin).performClick();
        // The login click only queues an activity start, so the test waits for it before checking
        // what was started.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Landing on MainActivity is the check that the mailed password works.
        startNext(MainActivity.class);
    }

    @Test
    public void unknownUserShowsTheFailure() {
        // The screen is built directly here, with no login screen behind it.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        submit(forgot, "juan", "maria.santos@example.com");

        assertEquals(forgot.getString(R.string.change_password_failed), message());
    }

    @Test
    public void badEmailOrEmptyFieldIsRefusedOnScreen() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText name = forgot.findViewById(R.id.editTextLoginName);
        EditText email = forgot.findViewById(R.id.editTextEmailAddress);
        // A single click with both fields empty marks each of them with the required-field error.
        forgot.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(forgot.getString(R.string.required_field), name.getError());
        assertEquals(forgot.getString(R.string.required_field), email.getError());

        name.setText("juan");
        // An address whose domain part has no dot must be refused as invalid.
        email.setText("juan.cruz@example");
        forgot.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(forgot.getString(R.string.invalid_email), email.getError());
        // With no dialog for either click, validation stopped the request before it went out.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Fills both fields and clicks submit, then waits until the latest dialog is an AlertDialog,
     * so callers can read its message straight away.
     */
    private static void submit(ForgotPasswordActivity forgot, String loginName, String email) {
        ((EditText) forgot.findViewById(R.id.editTextLoginName)).setText(loginName);
        ((EditText) forgot.findViewById(R.id.editTextEmailAddress)).setText(email);
        forgot.findViewById(R.id.buttonSubmit).performClick();
        // Only an AlertDialog ends the wait; a dialog of any other type does not count.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Reads the text in the standard android.R.id.message view of the most recently shown dialog.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
