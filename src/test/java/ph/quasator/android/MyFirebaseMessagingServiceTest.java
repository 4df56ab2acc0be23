/*
 * Checks how incoming pushes reach the user, using the helpers inherited from AppTest. With the
 * main screen in the background, two pushes must share one system notification. Its title carries
 * the count and its text carries the latest message. Sending its content intent must lead through
 * the splash screen to a MainActivity titled Notifications. With the screen in the foreground, the
 * same pushes feed an in-app badge instead, and the badge is gone once the activity is destroyed.
 */
package ph.quasator.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.splash.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void backgroundPushesPostACountedNotificationThatOpensTheNotificationsTab() throws Exception {
        MainActivity main = signIn(MainActivity.class);
        // Backgrounding comes first because the foreground test shows that, without it, no system
        // notification is posted at all.
        toBackground(main);

        push("Dinner moves to 19:30.");
        // Braces and an equals sign in this message show that the text reaches the notification
        // unchanged.
        push("Shuttles leave at 7:00 {gate B=exit 2}.");

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        // Two pushes yield one notification, not two; the count is carried in the title instead.
        assertEquals(1, posted.size());
        assertEquals("2 new message", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Last message: Shuttles leave at 7:00 {gate B=exit 2}.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the intent only records an activity start, so the splash screen is started by
        // hand and must then hand on to MainActivity itself.
        posted.get(0).contentIntent.send();
        startNext(SplashScreenActivity.class);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity opened = startNext(MainActivity.class);
        // The Notifications title shows that the chosen tab survived the trip through the splash
        // screen.
        idleUntil(() -> "Notifications".equals(opened.getSupportActionBar().getTitle()));
    }

    @Test
    public void foregroundPushesShowTheBadgeWithTheCountAndTheMessage() {
        MainActivity main = signIn(MainActivity.class);

        push("Dinner moves to 19:30.");
        push("The closing dinner moves to the garden terrace.");

        View badge = badge();
        assertEquals("2", ((TextView) badge.findViewById(R.id.notificationCountText)).getText().toString());
        // The badge shows the first 20 characters of the newer message plus three dots: "The
        // closing dinner m" is exactly 20 characters.
        assertEquals("The closing dinner m...", ((TextView) badge.findViewById(R.id.notificationText)).getText().toString());
        assertEquals(View.VISIBLE, badge.findViewById(R.id.notificationTextHolder).getVisibility());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        // An in-app overlay, which needs no system permission.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ((WindowManager.LayoutParams) badge.getLayoutParams()).type);

        // Destroying the activity must take the badge down with it, so badge() finds nothing
        // afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertNull(badge());
    }

    /**
     * Robolectric's shadow of this manager keeps every posted notification, which is what both
     * tests read.
     */
    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
