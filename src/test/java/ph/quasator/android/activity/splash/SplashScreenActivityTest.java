package ph.quasator.android.activity.splash;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.login.LoginActivity;

import static org.junit.Assert.assertNotNull;

public class SplashScreenActivityTest extends AppTest {

    @Test
    public void launcherWithNothingStoredOpensLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        LoginActivity login = startNext(LoginActivity.class);
        assertNotNull((EditText) login.findViewById(R.id.editTextUsername));
        assertNotNull((EditText) login.findViewById(R.id.editTextPassword));
        assertNotNull(login.findViewById(R.id.buttonLogin));
    }
}
