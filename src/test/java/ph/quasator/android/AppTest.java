package ph.quasator.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.view.Menu;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.login.LoginActivity;
import ph.quasator.android.activity.meetingdetails.MeetingDetailsActivity;
import ph.quasator.android.activity.meetings.MeetingsActivity;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.stub.RBServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
    public void resetApp() throws ReflectiveOperationException {
        // The app keeps its data and preferences in singletons that outlive one test.
        DataProvider.getInstance().resetData();
        server.expireSessionsAtOnce(false);
        // FileProvider keeps each authority's folders in a static cache, but each test gets new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        idleUntil(() -> true);
        // So do the count of started activities and the local broadcast receivers of the earlier
        // tests' activities, which are never stopped or destroyed.
        resetStatic(AppBase.class, "startedActivities", 0);
        resetStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void resetStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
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

    /** Sends the broadcast a device sends when it loses its network. */
    protected static void disconnect(BaseActivity activity) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idleUntil(() -> !activity.isConnected());
    }

    /** Signs in through the login screen and opens the main screen the app chose, connected. */
    protected static <T extends BaseActivity> T signIn(Class<T> main) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        connect(login);
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        T activity = startNext(main);
        // The main screen starts in a cleared task, which ends the login screen.
        controller.pause().stop().destroy();
        connect(activity);
        return activity;
    }

    /** Signs in and taps the named event on the events tab, as a user opens an event's meetings. */
    protected static MeetingsActivity openEvent(String name) {
        MainActivity main = signIn(MainActivity.class);
        ListView events = (ListView) main.findViewById(R.id.eventsListView);
        idleUntil(() -> shadowOf(events).findIndexOfItemContainingText(name) >= 0);
        shadowOf(events).clickFirstItemContainingText(name);
        MeetingsActivity meetings = startNext(MeetingsActivity.class);
        connect(meetings);
        // The row opens the screen with a shared-element transition, which the system plays
        TransitionManager.beginDelayedTransition((ViewGroup) meetings.getWindow().getDecorView(),
                meetings.getWindow().getSharedElementEnterTransition());
        meetings.getWindow().getDecorView().requestLayout();
        idleUntil(() -> true);
        return meetings;
    }

    /** The menu of the screen's toolbar, which is its action bar. */
    protected static Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the named event, then taps the named meeting in its list. */
    protected static MeetingDetailsActivity openMeeting(String event, String meeting) {
        MeetingsActivity meetings = openEvent(event);
        ListView list = (ListView) meetings.findViewById(R.id.meetingsListView);
        idleUntil(() -> shadowOf(list).findIndexOfItemContainingText(meeting) >= 0);
        shadowOf(list).clickFirstItemContainingText(meeting);
        MeetingDetailsActivity details = startNext(MeetingDetailsActivity.class);
        connect(details);
        return details;
    }

    /** Picks a drawer row, as the user would, and returns the tab's fragment once it is shown. */
    protected static <T extends Fragment> T openTab(BaseActivity main, int position, Class<T> type) {
        // The drawer's ListView is its fragment's root view, which takes the <fragment> tag's id.
        ListView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        drawer.performItemClick(null, position, position);
        idleUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container_body)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container_body));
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

    /** Stops the activity as the home button does, so no activity of the app is started. */
    protected static void toBackground(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }

    /** Pulls a screen's list down while offline, leaves the screen at once, then lets the second pass. */
    protected static void refreshOfflineThenLeave(BaseActivity activity, SwipeRefreshLayout.OnRefreshListener screen, Runnable leave) {
        disconnect(activity);
        screen.onRefresh();
        leave.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A view that only writes down the names of the calls it gets. */
    protected static <T> T recorder(Class<T> view, List<String> calls) {
        return view.cast(Proxy.newProxyInstance(view.getClassLoader(), new Class<?>[]{view}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /** Closes the screen, as the back button does. */
    protected static void close(Activity activity) {
        toBackground(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Delivers a push message as a device does, through the Firebase stand-in. */
    protected static void push(String message) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message)).create().startCommand(0, 1);
    }

    /** The push badge an activity lays over the windows, or null. */
    protected static View badge() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        View badge = null;
        for (View view : windowManager.getViews()) {
            if (view.getId() == R.id.container_notification) {
                assertNull("more than one badge", badge);
                badge = view;
            }
        }
        return badge;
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
