/*
 * Handles incoming push messages delivered with the c2dm RECEIVE action. Each non-empty message is
 * counted in shared preferences, stored as the last message, and appended to the cached
 * notification list if that list is already loaded. When a session id exists, the text is
 * forwarded over a local broadcast; if the app is also in the foreground, a badge broadcast
 * follows and the status bar is skipped. In every other non-empty case, one status-bar
 * notification is posted whose title shows the stored count and whose tap opens the splash screen
 * with a from-notification extra.
 */
package ph.quasator.android.application.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import java.util.Date;

import ph.quasator.android.R;
import ph.quasator.android.activity.splash.SplashScreenActivity;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserNotification;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;
import ph.quasator.android.util.data.StringHelper;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

            // Starts true, so a message with no session, or one whose session check throws, still
            // reaches the status bar; only the foreground case and an empty message clear it.
            boolean shouldDisplayOnNotificationBar = true;

            String notification = (String) intent.getExtras().get("message");

            if (notification != null && !notification.isEmpty()) {

                // INCREMENT PUSH COUNTER
                SharedPreferencesProvider.getInstance().incrementPushCount();

                // KEEP LAST MESSAGE FOR NOTIFICATION BAR
                SharedPreferencesProvider.getInstance().setLastPushMessage(notification);

                // When the notification list has not been loaded yet, nothing is added to it here.
                if (DataProvider.getInstance().isNotificationsLoaded()) {
                    // The stored time is the moment the device received the message, formatted by
                    // StringHelper.
                    String messageDate = StringHelper.getFormattedDate(new Date());
                    UserNotification userNotification = new UserNotification();
                    userNotification.setMessage(notification);
                    userNotification.setCreatedAt(messageDate);

                    DataProvider.getInstance().getUserNotificationList().add(userNotification);
                }

                try {
                    // UPDATE BADGE
                    UserCreds userCreds = DataProvider.getInstance().getUserCreds();

                    // Local broadcasts go out only while a session id is non-empty; without one
                    // the flag stays true and the message goes straight to the status bar.
                    if (userCreds.getSessionId() != null && !userCreds.getSessionId().isEmpty()) {

                        // SEND MESSAGE RECEIVED TO ACTIVITY VIA LOCAL BROADCAST RECEIVER
                        Intent localIntent = new Intent(Constants.INTENT_FILTER_PUSH_RECEIVED);
                        localIntent.putExtra(Constants.BUNDLE_PUSH_MESSAGE, notification);
                        // sendBroadcastSync delivers to the registered local receivers before
                        // returning, so they have handled the message before the badge broadcast
                        // below is sent.
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(localIntent);

                        if (!AppBase.isBackground()) {
                            // UPDATE LAUNCHER ICON BADGE
                            Intent badgeIntent = new Intent(Constants.INTENT_FILTER_SHOW_BADGE);
                            LocalBroadcastManager.getInstance(context).sendBroadcastSync(badgeIntent);
                            shouldDisplayOnNotificationBar = false;
                        } else {
                            // IS RUNNING IN BACKGROUND SO SHOW NOTIFICATION BAR BASE ON MOST MESSAGES RECEIVED
                            shouldDisplayOnNotificationBar = true;
                        }
                    }
                } catch (Exception e) {
                    // IGNORE. MAY HAPPEN WHEN SESSION OBJECT IS NULL
                }
            } else {
                shouldDisplayOnNotificationBar = false;
            }

            if (shouldDisplayOnNotificationBar) {
                // DISPLAY NOTIFICATION BAR
                int displayPushCount = SharedPreferencesProvider.getInstance().getPushCount();

                // Only the newest message text is shown; earlier messages appear only through the
                // count in the title.
                String message = "Last message: " + notification;

                String title = "";
                // A stored count of 0 or 1 gives "1 new message"; a count of 3 gives "3 new
                // message".
                if (displayPushCount <= 1) {
                    title = "1 new message";
                } else {
                    title = String.valueOf(displayPushCount) + " new message";
                }

                Bundle bundle = new Bundle();
                // Travels as an extra on the intent that createContentIntent builds for
                // SplashScreenActivity.
                bundle.putBoolean(Constants.BUNDLE_FROM_NOTIF, true);

                PendingIntent resultPendingIntent = createContentIntent(context, bundle);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                mBuilder.setSmallIcon(R.drawable.launcher_icon);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setOnlyAlertOnce(false);
                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                // The notification number is the same stored push count that was read for the
                // title.
                mBuilder.setNumber(SharedPreferencesProvider.getInstance().getPushCount());
                mBuilder.setAutoCancel(true); // DISMISS NOTIFICATION ONCE CLICKED
                mBuilder.setContentIntent(resultPendingIntent);

                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 0 means each new notification replaces the previous one instead of
                // stacking beside it.
                mNotificationManager.notify(0, mBuilder.build());

            }
        }
    }

    /**
     * Wraps the bundle in an intent for SplashScreenActivity and returns a PendingIntent with
     * request code 0 and FLAG_UPDATE_CURRENT, so repeated notifications share one PendingIntent
     * whose extras are refreshed each time.
     */
    private PendingIntent createContentIntent(Context context, Bundle messageBundle) {

        Intent intent = new Intent();
        intent.putExtras(messageBundle);
        intent.setClass(context, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashScreenActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;

    }

    private int generateId() {
        long id = new Date().getTime();
        String tmpId = String.valueOf(id);

        return Integer.valueOf(tmpId.substring(tmpId.length() - 5));
    }
}
