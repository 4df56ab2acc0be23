package ph.quasator.android;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.login.LoginActivity;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.stub.RBServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the RB and push stand-in, started once on a free port of
 * 127.0.0.1 before the app reads its addresses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final RBServer server;
    protected static final String USERNAME = "delegate";
    protected static final String PASSWORD = "secret";

    static {
        try {
            server = RBServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("rb.base", base);
        System.setProperty("push.base", base);
        System.setProperty("network.probe", base + "/");
    }

    @Before
    public void resetApp() {
        // The app keeps its data and preferences in singletons that outlive one test.
        DataProvider.getInstance().resetData();
        idleUntil(() -> true);
    }

    /** Runs the main looper until the condition holds, while the app's tasks and the server work. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sends the connectivity broadcast a device sends, and waits for the app's probe. */
    protected static void connect(BaseActivity activity) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(activity::isConnected);
    }

    /** Signs in through the login screen and opens the main screen the app chose, connected. */
    protected static <T extends BaseActivity> T signIn(Class<T> main) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        connect(login);
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        T activity = startNext(main);
        connect(activity);
        return activity;
    }

    /** Starts the activity the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every visible text in the view tree, for asserting what the user sees. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
