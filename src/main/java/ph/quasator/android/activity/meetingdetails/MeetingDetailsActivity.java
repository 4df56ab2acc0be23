/*
 * Hosts MeetingDetailsFragment for the UserMeeting passed in the intent extras and adds a toolbar
 * item for attending or leaving the meeting. The fragment sets the item through onHideToggle,
 * onToggleToAttend and onToggleToLeave, and the item's current title decides what a click does.
 * The fragment's venue and resources callbacks start the map and resources screens. The screen
 * also finishes on the notifications-tab broadcast and passes it on from onDestroy.
 */
package ph.quasator.android.activity.meetingdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.map.venues.VenuesActivity;
import ph.quasator.android.activity.resources.ResourcesSummaryActivity;
import ph.quasator.android.fragment.meetingdetails.MeetingDetailsFragment;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.util.Constants;

public class MeetingDetailsActivity extends BaseActivity implements MeetingDetailsFragment.FragmentInteractionListener, MenuItem.OnMenuItemClickListener {

    private boolean cascade;
    private MenuItem attendanceToggle;

    public final static String VIEW_NAME_TITLE = "detail:header:title";

    private MeetingDetailsFragment fragment;
    private UserMeeting meeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_details);

        cascade = false;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry the meeting under BUNDLE_USER_MEETING, because the fragment and
        // initMenuToggle both use it.
        meeting = getIntent().getExtras().getParcelable(Constants.BUNDLE_USER_MEETING);

        fragment = MeetingDetailsFragment.newInstance(meeting);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.container_body, fragment);

        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meeting_details_actions, menu);

        // The item starts hidden, and only the fragment's toggle callbacks reveal it.
        attendanceToggle = menu.findItem(R.id.action_set_attendance);
        attendanceToggle.setVisible(false);
        attendanceToggle.setOnMenuItemClickListener(this);

        // The toggle callbacks do nothing while attendanceToggle is null, so initMenuToggle is run
        // again here once the item exists.
        if(fragment != null && meeting != null){
            fragment.initMenuToggle(meeting);
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        super.isConnected();

        // When offline, no action is taken and only the no-network message is shown.
        if(isConnected()) {
            // The title stands for the state. The leave title opens the fragment's confirmation
            // dialog, and any other title attends. The titles set in onToggleToLeave and
            // onToggleToAttend must therefore match this comparison.
            if (attendanceToggle.getTitle().toString().equals(getString(R.string.options_leave_meeting))) {
                fragment.showLeaveMeetingDialog();
            } else {
                fragment.attendMeeting();
            }
        }
        else {
            super.showMessage(getResources().getString(R.string.message_no_network));
        }

        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    /*
    Finishes this view when the notifications tab is requested; the request is passed on in onDestroy
     */
    private final BroadcastReceiver showNotificationTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same cascade as the map screen: mark that the close came from the broadcast, then
            // finish so onDestroy can re-send it.
            cascade = true;
            finish();
        }
    };

    @Override
    protected void onResume() {
        // Receiving only while resumed means just the foreground screen reacts directly to the
        // broadcast.
        LocalBroadcastManager.getInstance(MeetingDetailsActivity.this).registerReceiver((showNotificationTabReceiver), new IntentFilter(Constants.INTENT_FILTER_NAV_TO_NOT));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(MeetingDetailsActivity.this).unregisterReceiver((showNotificationTabReceiver));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(cascade){
            Intent intent = new Intent(Constants.INTENT_FILTER_NAV_TO_NOT);
            // This screen unregistered in onPause, so the re-sent broadcast reaches only the
            // screens that come next.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts as Back, returning to whichever screen opened this one.
        onBackPressed();

        return true;
    }

    @Override
    public void onVenueClicked(UserMeeting function) {
        Bundle bundle = new Bundle();

        // The meeting is stored under the key that VenuesActivity reads its function from.
        bundle.putParcelable(Constants.BUNDLE_USER_FUNCTION, function);

        Intent intent = new Intent(MeetingDetailsActivity.this, VenuesActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResourcesClicked(boolean isMeeting, String funcId) {
        Bundle bundle = new Bundle();

        // ResourcesSummaryActivity receives whether the item is a meeting and which function id to
        // load.
        bundle.putBoolean(Constants.BUNDLE_RESOURCES_FLAG, isMeeting);
        bundle.putString(Constants.BUNDLE_RESOURCES_KEY, funcId);

        Intent intent = new Intent(MeetingDetailsActivity.this, ResourcesSummaryActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onHideToggle() {
        if(attendanceToggle != null) {
            // The title is cleared as well as the item hidden, so it no longer matches the leave
            // title that onMenuItemClick checks.
            attendanceToggle.setTitle("");
            attendanceToggle.setVisible(false);
        }
    }

    @Override
    public void onToggleToAttend() {
        if(attendanceToggle != null) {
            attendanceToggle.setTitle(getString(R.string.options_attend_meeting));
            attendanceToggle.setVisible(true);
        }
    }

    @Override
    public void onToggleToLeave() {
        if(attendanceToggle != null) {
            attendanceToggle.setTitle(getString(R.string.options_leave_meeting));
            attendanceToggle.setVisible(true);
        }
    }
}
