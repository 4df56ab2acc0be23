/*
 * Gives detail screens a shared setup: a layout with a toolbar whose Up acts as Back, a fragment
 * swapped into its container_body, and a helper that opens the venue map for a function. While
 * resumed, each screen listens for the local "nav_to_not" broadcast. On it the screen finishes
 * and, once destroyed, sends the same broadcast again so the screen below can close as well.
 */
package ph.quasator.android.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import ph.quasator.android.R;
import ph.quasator.android.activity.map.venues.VenuesActivity;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.Constants;

/**
 * Base for the screens opened from a tab, as MeetingDetailsActivity is: a toolbar whose Up acts as
 * Back, and a close on "nav_to_not" that is passed on to the screen below.
 */
public class BaseDetailsActivity extends BaseActivity {

    /**
     * True only after the broadcast finished this screen; it makes onDestroy pass the close on.
     */
    private boolean cascade;

    /**
     * Sets the layout, which must hold a toolbar, and turns on Up.
     */
    protected void setUpDetails(int layoutId) {
        setContentView(layoutId);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The layout given to setUpDetails must hold a container_body; any fragment already there
        // is replaced.
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
    }

    protected void openVenue(UserFunction function) {
        Bundle bundle = new Bundle();
        // VenuesActivity reads the function back from this key.
        bundle.putParcelable(Constants.BUNDLE_USER_FUNCTION, function);

        Intent intent = new Intent(this, VenuesActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private final BroadcastReceiver showNotificationTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cascade = true;
            finish();
        }
    };

    @Override
    protected void onResume() {
        // Registered only while resumed, so only the screen on top hears the broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(showNotificationTabReceiver, new IntentFilter(Constants.INTENT_FILTER_NAV_TO_NOT));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showNotificationTabReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (cascade) {
            Intent intent = new Intent(Constants.INTENT_FILTER_NAV_TO_NOT);
            // The screen below has usually resumed and registered its own receiver by the time
            // this one is destroyed, so it gets the broadcast at once and closes too, one screen
            // after another.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true to mark Up as handled.
        onBackPressed();
        return true;
    }
}
