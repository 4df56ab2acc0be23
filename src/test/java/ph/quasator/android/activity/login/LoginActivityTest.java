package ph.quasator.android.activity.login;

import org.junit.Test;

import ph.quasator.android.AppTest;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.util.data.SharedPreferencesProvider;

import static org.junit.Assert.assertEquals;

public class LoginActivityTest extends AppTest {

    @Test
    public void rightPasswordOpensMainAndStoresTheLogin() {
        MainActivity main = signIn(MainActivity.class);

        assertEquals(USERNAME, SharedPreferencesProvider.getInstance().getStoredUsername());
        assertEquals("Meetings", main.getSupportActionBar().getTitle());
    }
}
