/*
 * Sends push messages to the app as device broadcasts and checks how they show up. While the main
 * screen is in front, they update an in-app badge and post no system notification. While it is in
 * the background, they collapse into one counted notification. Tapping that notification leads to
 * the splash screen with from_notif set.
 */
package ph.quasator.android.application.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.splash.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationReceiverTest extends AppTest {

    @Test
    public void devicePushInTheForegroundShowsTheBadge() {
        signIn(MainActivity.class);

        receive("Dinner moves to 19:30.");

        // The badge shows the count 1 and the latest message text, and no system notification is
        // posted.
        View badge = badge();
        assertEquals("1", ((TextView) badge.findViewById(R.id.notificationCountText)).getText().toString());
        assertEquals("Dinner moves to 19:30.", ((TextView) badge.findViewById(R.id.notificationText)).getText().toString());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void devicePushesInTheBackgroundPostACountedNotification() {
        MainActivity main = signIn(MainActivity.class);
        // With the main screen in the background, messages must go to the notification manager
        // instead of the badge.
        toBackground(main);

        receive("Dinner moves to 19:30.");
        receive("Shuttles leave at 7:00.");

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        // Two messages give one notification, not two, and its title carries the count 2.
        assertEquals(1, posted.size());
        assertEquals("2 new message", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The PendingIntent's saved intent must target SplashScreenActivity with from_notif set,
        // which the splash test follows on from.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_notif", false));
    }

    /** Sends the broadcast a device sends for a push message. */
    private static void receive(String message) {
        // Uses the action and category a device delivers to this package for a push; the text goes
        // in the "message" extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("ph.quasator.android").putExtra("message", message));
        // The always-true condition is used only to let pending main-looper work, such as the
        // receiver's, run before the caller asserts.
        idleUntil(() -> true);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
