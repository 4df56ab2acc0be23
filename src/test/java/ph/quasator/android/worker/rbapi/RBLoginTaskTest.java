/*
 * Tests RBLoginTask by running it and by feeding it raw answers. login puts the name and password
 * into the shared UserCreds, runs the task and waits until the LoginListener records success or
 * failure in result. The session id must appear only on success.
 */
package ph.quasator.android.worker.rbapi;

import org.junit.Test;

import ph.quasator.android.AppTest;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RBLoginTaskTest extends AppTest {

    /**
     * Null until the listener fires; JUnit makes a new instance for each test, so each test starts
     * at null.
     */
    private String result;

    private void login(String password) {
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        userCreds.setUsername(USERNAME);
        userCreds.setPassword(password);
        new RBLoginTask(listener()).execute(userCreds);
        idleUntil(() -> result != null);
    }

    private LoginListener listener() {
        return new LoginListener() {
            @Override
            public void onLoginSuccessful() {
                result = "success";
            }

            @Override
            public void onLoginFailed() {
                result = "failed";
            }
        };
    }

    @Test
    public void rightPasswordGetsASession() {
        login(PASSWORD);

        assertEquals("success", result);
        assertNotNull(DataProvider.getInstance().getUserCreds().getSessionId());
    }

    @Test
    public void wrongPasswordFails() {
        login("wrong");

        assertEquals("failed", result);
        assertNull(DataProvider.getInstance().getUserCreds().getSessionId());
    }

    @Test
    public void anEmptyOrNonJsonAnswerFails() {
        // result is reset on each pass so a failed result left by the previous answer cannot make
        // this one pass; onPostExecute is called directly, so only the answer handling runs.
        for (String answer : new String[]{"", "null", "<html>Service Unavailable</html>"}) {
            result = null;
            new RBLoginTask(listener()).onPostExecute(answer);
            assertEquals("failed", result);
        }
    }
}
