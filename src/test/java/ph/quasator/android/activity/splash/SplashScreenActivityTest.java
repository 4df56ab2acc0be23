/*
 * Checks where the launcher screen goes, depending on the stored login and the launch intent.
 * store saves a username and password through SharedPreferencesProvider. launch starts
 * SplashScreenActivity and waits until some activity has been started, which the test then takes
 * with startNext.
 */
package ph.quasator.android.activity.splash;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.login.LoginActivity;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.SharedPreferencesProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTest {

    @Test
    public void launcherWithNothingStoredOpensLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // With nothing stored, no wait is needed; the login activity is taken right after setup.
        LoginActivity login = startNext(LoginActivity.class);
        assertNotNull((EditText) login.findViewById(R.id.editTextUsername));
        assertNotNull((EditText) login.findViewById(R.id.editTextPassword));
        assertNotNull(login.findViewById(R.id.buttonLogin));
    }

    @Test
    public void notificationWithStoredLoginSignsInAgainOnNotificationsTab() {
        store(PASSWORD);
        // With a stored login and the from_notif extra, which a notification tap carries, the app
        // signs in again and opens main on the Notifications tab.
        launch(new Intent().putExtra("from_notif", true));

        MainActivity main = startNext(MainActivity.class);
        assertEquals("Notifications", main.getSupportActionBar().getTitle());
        // The push registration sends the participant id the profile query loaded.
        idleUntil(() -> server.subscriptions().stream().anyMatch(s -> USERNAME.equals(s.get("user"))));
    }

    @Test
    public void storedLoginTheServerRefusesOpensLogin() {
        // A stored password that the server refuses still leads to LoginActivity after the wait in
        // launch.
        store("wrong");
        launch(new Intent());

        startNext(LoginActivity.class);
    }

    /**
     * Stores USERNAME with the given password as the saved login, before the splash screen starts.
     */
    private static void store(String password) {
        UserCreds creds = new UserCreds();
        creds.setUsername(USERNAME);
        creds.setPassword(password);
        SharedPreferencesProvider.getInstance().storeLoginCreds(creds);
    }

    private static void launch(Intent intent) {
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}
