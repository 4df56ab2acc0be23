/*
 * Shows one event's meetings in the shared details layout and turns the fragment's requests into
 * screens. The fragment asks for the toolbar search through showSearch and hideSearch. The
 * activity stores that wish, applies it when the menu is built, and feeds every query change back
 * to the fragment. A chosen meeting opens its details, with a shared-element transition when a row
 * view is given.
 */
package ph.quasator.android.activity.meetings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseDetailsActivity;
import ph.quasator.android.activity.meetingdetails.MeetingDetailsActivity;
import ph.quasator.android.activity.resources.ResourcesSummaryActivity;
import ph.quasator.android.fragment.meetings.MeetingsFragment;
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.util.Constants;

/**
 * Hosts MeetingsFragment for one event on phones. Its toolbar search filters the meetings, and a
 * meeting, the venue or the event's resources open their own screens.
 */
public class MeetingsActivity extends BaseDetailsActivity implements MeetingsFragment.FragmentInteractionListener, SearchView.OnQueryTextListener {

    private MeetingsFragment fragment;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private MenuItem searchItem;
    /**
     * Last visibility asked for by the fragment.
     */
    private boolean searchVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpDetails(R.layout.activity_details);
        // A recreated screen plays no enter transition, so its fragment must not wait for one.
        if (savedInstanceState != null) getWindow().setSharedElementEnterTransition(null);

        // The events tab puts the event under "user_event_bundle".
        UserEvent event = getIntent().getExtras().getParcelable(Constants.BUNDLE_USER_EVENT);
        fragment = MeetingsFragment.newInstance(event);
        showFragment(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main screen's action menu and hides its refresh item.
        getMenuInflater().inflate(R.menu.main_actions, menu);
        menu.findItem(R.id.action_refresh).setVisible(false);

        // The fragment may ask for the search before the menu exists, so the wish is kept.
        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(searchVisible);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Every keystroke then reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False lets the SearchView run its default submit action; filtering already happened as
        // the text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The fragment filters its list on each change; true marks the change handled.
        fragment.onQueryTextChange(newText);
        return true;
    }

    @Override
    public void showSearch() {
        searchVisible = true;
        // Before the menu exists, only the flag is set.
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
    }

    @Override
    public void hideSearch() {
        searchVisible = false;
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    @Override
    public void onVenueClicked(UserEvent event) {
        openVenue(event);
    }

    @Override
    public void onMeetingSelected(UserMeeting meeting, View anchor) {
        Intent intent = new Intent(this, MeetingDetailsActivity.class);
        intent.putExtra(Constants.BUNDLE_USER_MEETING, meeting);

        // The row view becomes a shared element named by MeetingDetailsActivity.VIEW_NAME_TITLE,
        // and is paired with the view of that name on the details screen.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                anchor, MeetingDetailsActivity.VIEW_NAME_TITLE);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    @Override
    public void onMeetingSelected(UserMeeting meeting) {
        // Without an anchor, the details open with no shared-element transition.
        Intent intent = new Intent(this, MeetingDetailsActivity.class);
        intent.putExtra(Constants.BUNDLE_USER_MEETING, meeting);
        startActivity(intent);
    }

    @Override
    public void onResourcesClicked(boolean isEvent, String id) {
        ResourcesSummaryActivity.open(this, isEvent, id);
    }

    @Override
    public void onMeetingsLoaded() {
    }
}
