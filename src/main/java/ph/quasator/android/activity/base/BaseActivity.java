/*
 * Shared base for screens: it keeps a connected flag current, shows toasts and a loading dialog,
 * and draws a floating notification badge over the activity. A connectivity broadcast that reports
 * no connection clears the flag at once. Any other change starts a check that runs from the
 * presenter to the worker to a background task, then back through the presenter to
 * onHasInternetConnection or onNoInternetConnection. The badge is driven by local show and hide
 * broadcasts, the saved push count and last push message, and whether the user has a session.
 * Receivers registered in onCreate are unregistered in onDestroy.
 */
package ph.quasator.android.activity.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;

public class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Created in onCreate; connection checks go through it and come back as BaseView callbacks.
     */
    private BasePresenter presenter;
    /**
     * Starts false and changes only through the connection callbacks, so it stays false until the
     * first result arrives.
     */
    private boolean connected;
    /**
     * Kept so hideProgressDialog can dismiss the last dialog shown; null until the first
     * showProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Set together with notificationBadge when a badge is added, so hideNotificationBadge removes
     * that same view from the same manager.
     */
    private WindowManager windowManager;
    private View notificationBadge;

    public boolean isConnected() {
        return connected;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the receivers are registered, because the connection receiver calls into
        // it.
        presenter = new BasePresenterImpl(this);
        registerReceiver(connectionReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(showBadgeBroadcastReceiver,
                new IntentFilter(Constants.INTENT_FILTER_SHOW_BADGE));
        LocalBroadcastManager.getInstance(this).registerReceiver(hideBadgeBroadcastReceiver,
                new IntentFilter(Constants.INTENT_FILTER_HIDE_BADGE));

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes any badge window still attached before the activity goes away.
        hideNotificationBadge();
        unregisterReceiver(connectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showBadgeBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideBadgeBroadcastReceiver);
    }

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so such a broadcast leads to a real check rather
            // than marking the device offline.
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // Loss of connectivity is applied at once; any other change is confirmed by an
            // asynchronous check whose result arrives later through the presenter.
            if(noConnectivity){
                onNoInternetConnection();
            } else {
                presenter.checkNetworkConnection();
            }
        }
    };

    @Override
    public void onHasInternetConnection(){
        setConnected(true);
    }

    @Override
    public void onNoInternetConnection(){
        setConnected(false);
    }

    @Override
    public void showMessage(String message){
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(AppBase.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLingeringMessage(String message){
        Toast.makeText(AppBase.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressDialog(){
        try {
            boolean shown = false;
            // On the first call progressDialog is still null; the exception is caught and the
            // dialog counts as not shown, so one is created.
            try {
                shown = progressDialog.isShowing();
            } catch (NullPointerException e){

            }
            // While a dialog is up, repeated calls create no second one, so hideProgressDialog has
            // just one dialog to dismiss.
            if(!shown) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void hideProgressDialog(){
        try {
            // Does nothing if showProgressDialog has never created a dialog.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e){

        }
    }

    /**
     * Local broadcasts let other code in the app show or hide the badge on this activity between
     * onCreate and onDestroy.
     */
    private final BroadcastReceiver showBadgeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotificationBadge();
        }
    };

    private final BroadcastReceiver hideBadgeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideNotificationBadge();
        }
    };

    @Override
    public void showNotificationBadge() {
        // Removes the previous badge first, so a repeated call replaces it instead of stacking a
        // second window.
        hideNotificationBadge();
        // Becomes true only when the stored credentials have a non-empty session id; any exception
        // while reading them leaves it false and no badge is drawn.
        boolean doSomething = false;
        try{
            UserCreds userCreds = DataProvider.getInstance().getUserCreds();
            if(userCreds.getSessionId() != null && !userCreds.getSessionId().isEmpty()){
                doSomething = true;
            }
        } catch (Exception e){

        }

        int pushCount = SharedPreferencesProvider.getInstance().getPushCount();
        String message = SharedPreferencesProvider.getInstance().getLastPushMessage();
        // Both conditions must hold: with a push count of 0 or no session nothing is added, though
        // any earlier badge was already removed above.
        if(pushCount >= 1 && doSomething) {
            LayoutInflater layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Inflated with no parent because it is added straight to the window manager, not to
            // this activity's layout.
            notificationBadge = layoutInflater.inflate(R.layout.holder_notification, null);

            final RelativeLayout notificationHolder = notificationBadge.findViewById(R.id.container_notification);
            final RelativeLayout notificationTextHolder = notificationBadge.findViewById(R.id.notificationTextHolder);
            TextView notificationText = notificationBadge.findViewById(R.id.notificationText);
            TextView notificationCountText = notificationBadge.findViewById(R.id.notificationCountText);

            notificationCountText.setText(String.valueOf(pushCount));

            notificationHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNotificationBadge();
                    Intent intent = new Intent(Constants.INTENT_FILTER_NAV_TO_NOT);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
                    // Clearing the listener after the first tap stops a second tap from sending
                    // the broadcast again.
                    notificationHolder.setOnClickListener(null);
                }
            });

            if(message != null && !message.isEmpty()){
                // The stored message is cleared as soon as it is used, so a later call shows only
                // the count, not the same text again.
                SharedPreferencesProvider.getInstance().setLastPushMessage("");
                // Messages over 25 characters are cut to 20 plus an ellipsis: a 30-character
                // message shows its first 20 characters and "...", while a 25-character one shows
                // in full.
                if(message.length() > 25){
                    notificationText.setText(message.substring(0, 20) + "...");
                } else {
                    notificationText.setText(message);
                }
                notificationTextHolder.setVisibility(View.VISIBLE);
                // The text bubble hides itself after 3000 ms; the count part of the badge stays
                // until the view is removed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificationTextHolder.setVisibility(View.GONE);
                    }
                }, 3000);
            }

            // Sized to its content as an application window; FLAG_NOT_FOCUSABLE keeps key input
            // going to the activity underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Converts 64 dp and 8 dp to pixels: at a density of 2.0 they give y = 128 and x = 16,
            // measured from the top-right corner set by the gravity below; intValue drops any
            // fraction.
            Float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
            Float xOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.x = xOffset.intValue();
            params.y = yOffset.intValue();
            windowManager.addView(notificationBadge, params);
        }
    }

    @Override
    public void hideNotificationBadge() {
        try{
            // removeView throws if the view is no longer attached, for example on a repeated call,
            // and that exception is caught and printed.
            if(notificationBadge != null){
                windowManager.removeView(notificationBadge);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
