/*
 * Handles incoming Firebase data messages that carry a "message" field. It bumps a stored push
 * counter, saves the last message, and appends the message to the in-memory notification list if
 * that list is already loaded. When a session exists it broadcasts the message to local receivers.
 * If the app is in the foreground it also asks for a badge and skips the system notification.
 * Otherwise it posts one system notification whose tap action, built by createContentIntent,
 * reopens the app through the splash screen.
 */
package ph.quasator.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.splash.SplashScreenActivity;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserNotification;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;
import ph.quasator.android.util.data.StringHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without a data payload are ignored; a null or empty "message" value skips all
        // counting, broadcasting and notifying.
        if (remoteMessage.getData().size() > 0) {

            String message = remoteMessage.getData().get("message");

            boolean send = true;
            if (message != null && !message.isEmpty()) {
                // The counter and last message are saved for every non-empty message, whether or
                // not a notification is shown later.
                SharedPreferencesProvider.getInstance().incrementPushCount();
                SharedPreferencesProvider.getInstance().setLastPushMessage(message);

                //if the notification are already loaded then add this push notification
                if (DataProvider.getInstance().isNotificationsLoaded()) {
                    String dateString = StringHelper.getFormattedDate(new Date());
                    UserNotification notification = new UserNotification();
                    notification.setMessage(message);
                    notification.setCreatedAt(dateString);
                    DataProvider.getInstance().getUserNotificationList().add(notification);
                }

                // Any exception while reading the session or broadcasting is swallowed, and send
                // keeps its value, so a notification is still posted unless the foreground branch
                // already cleared it.
                try {


                    UserCreds userCreds = DataProvider.getInstance().getUserCreds();
                    // A non-empty session id marks a signed-in user; without one, no broadcast is
                    // sent and send stays true.
                    if (userCreds.getSessionId() != null && !userCreds.getSessionId().isEmpty()) {

                        Intent localIntent = new Intent(Constants.INTENT_FILTER_PUSH_RECEIVED);
                        localIntent.putExtra(Constants.BUNDLE_PUSH_MESSAGE, message);
                        // sendBroadcastSync runs the matching local receivers on this thread
                        // before it returns.
                        LocalBroadcastManager.getInstance(AppBase.getAppContext()).sendBroadcastSync(localIntent);

                        // In the foreground the badge broadcast replaces the system notification;
                        // in the background the user gets both the broadcast and a notification.
                        if (!AppBase.isBackground()) {
                            Intent badgeIntent = new Intent(Constants.INTENT_FILTER_SHOW_BADGE);
                            LocalBroadcastManager.getInstance(AppBase.getAppContext()).sendBroadcastSync(badgeIntent);
                            send = false;
                        }

                    }
                } catch (Exception ex) { }

                if(send) {

                    int count = SharedPreferencesProvider.getInstance().getPushCount();
                    String msg = "Last message: " + message;
                    String title;
                    // The count was already incremented for this message; a count of 0 or 1 gives
                    // "1 new message", and 3 gives "3 new message".
                    if (count <= 1) {
                        title = "1 new message";
                    } else {
                        title = String.valueOf(count) + " new message";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Constants.BUNDLE_FROM_NOTIF, true);
                    PendingIntent resultPendingIntent = createContentIntent(AppBase.getAppContext(), bundle);


                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppBase.getAppContext());
                    mBuilder.setSmallIcon(R.drawable.launcher_icon);
                    mBuilder.setContentTitle(title);
                    mBuilder.setContentText(msg);
                    mBuilder.setOnlyAlertOnce(false);
                    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    mBuilder.setNumber(SharedPreferencesProvider.getInstance().getPushCount());
                    mBuilder.setAutoCancel(true);

                    mBuilder.setContentIntent(resultPendingIntent);
                    // Because the id is fixed at 0, each push replaces the previous notification
                    // instead of stacking, and the title and number carry the running count.
                    int mNotificationId = 0;

                    // Gets an instance of the NotificationManager service
                    NotificationManager mNotifyMgr = (NotificationManager) AppBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Builds the notification and issues it.
                    mNotifyMgr.notify(mNotificationId, mBuilder.build());

                }
            }

            if (remoteMessage.getNotification() != null) {

            }
        }
    }

    /**
     * Builds the tap action: an intent to SplashScreenActivity carrying the given extras, on a
     * back stack made from the splash screen's declared parents. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its extras with the latest ones.
     */
    protected PendingIntent createContentIntent(Context context, Bundle extras) {
        Intent intent = new Intent();

        intent.putExtras(extras);
        intent.setClass(context, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // setFlags replaces the whole flag set, so the intent ends up with only CLEAR_TOP and
        // SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashScreenActivity.class);

        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /**
     * Takes the last five digits of the current epoch milliseconds, giving 0 to 99999; a time
     * string ending in 00042 gives 42, since Integer.valueOf drops leading zeros.
     */
    protected int generateId() {
        Date date = new Date();
        long time = date.getTime();
        String tmpStr = String.valueOf(time);
        String last5Str = tmpStr.substring(tmpStr.length() - 5);
        return Integer.valueOf(last5Str);
    }

    /**
     * Create and show a simple notification containing the received push message.
     *
     * @param message push message received.
     */
    protected void sendNotification(String message) {

        // Unlike onMessageReceived, this opens MainActivity directly, and FLAG_ONE_SHOT lets the
        // PendingIntent fire once. The push count is only read here, so callers must update it
        // first.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        int count = SharedPreferencesProvider.getInstance().getPushCount();
        String msg = "Last message: " + message;
        String title;
        if(count <= 1){
            title = "1 new message";
        }
        else{
            title = String.valueOf(count) + " new message";
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // This uses the same id 0 as onMessageReceived, so either path replaces the other's
        // notification.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
