/*
 * Extends the phone host so the events tab becomes one multi-pane fragment, and the callbacks that
 * would open new screens act inside it instead. Meeting selections go to that fragment, venues
 * open as a dialog and resources open their own screen. The meeting details report through
 * onToggleToAttend, onToggleToLeave and onHideToggle which action the extra attendance menu item
 * should offer. A click on that item calls back into the same fragment. The item's title carries
 * that choice between the two steps, so a toggle method must have set it before the click.
 */
package ph.quasator.android.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ph.quasator.android.R;
import ph.quasator.android.activity.resources.ResourcesSummaryActivity;
import ph.quasator.android.fragment.functiondetails.FunctionDetailsFragment;
import ph.quasator.android.fragment.meetingdetails.MeetingDetailsFragment;
import ph.quasator.android.fragment.meetings.MeetingsFragment;
import ph.quasator.android.fragment.multipane.MultiPaneEventsFragment;
import ph.quasator.android.fragment.venues.VenuesFragment;
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.model.UserMeeting;

/**
 * The tablet host: the same drawer, tabs and menu as MainActivity, with the events tab showing
 * events, meetings and meeting details side by side, and the other tabs' details beside their
 * lists. Venues open as a dialog and the attendance item acts on the meeting shown.
 */
public class MainMultiPaneActivity extends MainActivity implements MeetingsFragment.FragmentInteractionListener, MeetingDetailsFragment.FragmentInteractionListener, FunctionDetailsFragment.FragmentInteractionListener {

    /**
     * Kept from newEventsFragment; the attendance item and the event and meeting selections all
     * call into it.
     */
    private MultiPaneEventsFragment multiPaneFragment;
    /**
     * Null until onCreateOptionsMenu runs, which is why each toggle method checks it first.
     */
    private MenuItem attendanceToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape, as LoginActivity does.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected Fragment newEventsFragment() {
        multiPaneFragment = MultiPaneEventsFragment.newInstance();
        return multiPaneFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first, and the meeting details actions are added to that same
        // menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.meeting_details_actions, menu);

        // Hidden until a meeting's details pick attend or leave.
        attendanceToggle = menu.findItem(R.id.action_set_attendance);
        attendanceToggle.setVisible(false);
        // Routes this item's click to onMenuItemClick here.
        attendanceToggle.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any other item keeps the base class behaviour.
        if (item.getItemId() != R.id.action_set_attendance) {
            return super.onMenuItemClick(item);
        }
        if (isConnected()) {
            // As in MeetingDetailsActivity, the title tells which action the item offers.
            if (item.getTitle().toString().equals(getString(R.string.options_leave_meeting))) {
                // Leaving goes through a confirmation dialog; attending acts at once.
                multiPaneFragment.showLeaveMeetingDialog();
            } else {
                multiPaneFragment.attendMeeting();
            }
        } else {
            showMessage(getString(R.string.message_no_network));
        }
        // False does not consume the click, so the menu's usual item handling may still run.
        return false;
    }

    @Override
    public void onEventSelected() {
        // A new event's meetings replace the list, so the old meeting's details close.
        multiPaneFragment.onHideListDetails();
        // Keeps the attendance item hidden until the next meeting's details pick an action.
        onHideToggle();
    }

    /**
     * Search requests from the meetings list are ignored in this layout.
     */
    @Override
    public void showSearch() {
    }

    @Override
    public void hideSearch() {
    }

    /**
     * All three overloads end in showVenue, which takes a UserFunction, so events and meetings are
     * passed to it as UserFunction.
     */
    @Override
    public void onVenueClicked(UserEvent event) {
        showVenue(event);
    }

    @Override
    public void onVenueClicked(UserMeeting meeting) {
        showVenue(meeting);
    }

    @Override
    public void onVenueClicked(UserFunction function) {
        showVenue(function);
    }

    private void showVenue(UserFunction function) {
        // Shown as a dialog tagged "venue" over the panes, where the phone layout starts the map
        // screen instead.
        VenuesFragment.newInstance(function).show(getSupportFragmentManager(), "venue");
    }

    @Override
    public void onMeetingSelected(UserMeeting meeting, View anchor) {
        // The anchor serves only the phone's shared-element transition, so it is dropped here.
        onMeetingSelected(meeting);
    }

    @Override
    public void onMeetingSelected(UserMeeting meeting) {
        multiPaneFragment.onShowListDetails(meeting);
    }

    @Override
    public void onResourcesClicked(boolean isEvent, String id) {
        ResourcesSummaryActivity.open(this, isEvent, id);
    }

    @Override
    public void onMeetingsLoaded() {
    }

    @Override
    public void onToggleToAttend() {
        if (attendanceToggle != null) {
            // This title is what onMenuItemClick compares to choose between attending and leaving.
            attendanceToggle.setTitle(getString(R.string.options_attend_meeting));
            attendanceToggle.setVisible(true);
        }
    }

    @Override
    public void onToggleToLeave() {
        if (attendanceToggle != null) {
            attendanceToggle.setTitle(getString(R.string.options_leave_meeting));
            attendanceToggle.setVisible(true);
        }
    }

    @Override
    public void onHideToggle() {
        if (attendanceToggle != null) {
            attendanceToggle.setTitle("");
            attendanceToggle.setVisible(false);
        }
    }
}
