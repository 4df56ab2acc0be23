/*
 * Covers the screen that lists one event's meetings: order, search, the view for an event with no
 * meetings, the resources button, recreation from saved state, a lost session, and closing during
 * an offline refresh. Most tests open an event with openEvent and wait on visible list texts,
 * because loading is asynchronous. One test drives MeetingsPresenterImpl directly with a recorded
 * MeetingsView. It checks how the meetings load and the attendance load combine into one result
 * for each round.
 */
package ph.quasator.android.activity.meetings;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.map.venues.VenuesActivity;
import ph.quasator.android.fragment.meetings.MeetingsFragment;
import ph.quasator.android.fragment.meetings.MeetingsPresenterImpl;
import ph.quasator.android.fragment.meetings.MeetingsView;
import ph.quasator.android.util.data.DataProvider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeetingsActivityTest extends AppTest {

    @Test
    public void eventListsItsMeetingsInDateOrderAndSearchNarrowsThem() {
        MeetingsActivity meetings = openEvent("Leaders Summit");
        ListView list = (ListView) meetings.findViewById(R.id.meetingsListView);
        idleUntil(() -> visibleTexts(list).contains("Closing Session"));

        assertEquals("Leaders Summit", ((TextView) meetings.findViewById(R.id.eventTitleText)).getText().toString());
        List<String> texts = visibleTexts(list);
        // Index in the visible text list gives display order, so Opening Plenary must come before
        // Trade Panel, which must come before Closing Session.
        assertTrue(texts.indexOf("Opening Plenary") < texts.indexOf("Trade Panel"));
        assertTrue(texts.indexOf("Trade Panel") < texts.indexOf("Closing Session"));

        SearchView search = (SearchView) toolbarMenu(meetings).findItem(R.id.action_search).getActionView();
        search.setQuery("closing", false);
        // With submit false, the query filters as it is typed; the test first waits for the
        // non-matching row to disappear, because the filtered list is bound later.
        idleUntil(() -> !visibleTexts(list).contains("Opening Plenary"));
        assertTrue(visibleTexts(list).contains("Closing Session"));
    }

    @Test
    public void eventWithoutMeetingsShowsItsDetailsAndItsVenueOnTheMap() {
        MeetingsActivity meetings = openEvent("Welcome Reception");
        View screen = meetings.getWindow().getDecorView();
        // For an event with no meetings, the screen shows the event's own details, and the wait is
        // on its venue name.
        idleUntil(() -> visibleTexts(screen).contains("Garden Pavilion"));
        assertTrue(visibleTexts(screen).contains("An evening reception for all delegates."));

        meetings.findViewById(R.id.venueText).performClick();
        VenuesActivity venues = startNext(VenuesActivity.class);
        idleUntil(() -> visibleTexts(venues.getWindow().getDecorView()).contains("Garden Pavilion"));
    }

    @Test
    public void eventWithoutResourcesSaysSo() {
        MeetingsActivity meetings = openEvent("Trade Workshop");
        meetings.findViewById(R.id.resourcesButton).performClick();
        idleUntil(() -> meetings.getString(R.string.message_event_no_resources).equals(ShadowToast.getTextOfLatestToast()));
        // An event without resources only shows the toast and starts no activity.
        assertNull(shadowOf(meetings).getNextStartedActivity());
    }

    @Test
    public void aRecreatedScreenLoadsItsMeetingsWithoutAnEnterTransition() {
        MeetingsActivity meetings = openEvent("Leaders Summit");
        idleUntil(() -> visibleTexts(meetings.findViewById(R.id.meetingsListView)).contains("Closing Session"));
        Bundle state = new Bundle();
        // Saves state through instrumentation as a configuration change would. It then builds a
        // second activity from the same intent and that bundle, and the recreated screen must
        // still load its list.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(meetings, state);

        MeetingsActivity again = Robolectric.buildActivity(MeetingsActivity.class, meetings.getIntent()).setup(state).get();
        idleUntil(() -> visibleTexts(again.findViewById(R.id.meetingsListView)).contains("Closing Session"));
    }

    @Test
    public void aMissingSessionSignsInAgainAndLoads() {
        MeetingsActivity meetings = openEvent("Leaders Summit");
        ListView list = (ListView) meetings.findViewById(R.id.meetingsListView);
        idleUntil(() -> list.getAdapter() != null);
        ListAdapter before = list.getAdapter();
        // With the session id cleared, the next refresh needs a new sign-in; the old adapter is
        // kept so the wait can tell a newly bound adapter from it.
        DataProvider.getInstance().getUserCreds().setSessionId(null);

        fragment(meetings).onRefresh();
        // Advances the main looper by one second of virtual time so delayed work from the refresh
        // runs before the adapter wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> list.getAdapter() != before);
        assertNotNull(DataProvider.getInstance().getUserCreds().getSessionId());
    }

    @Test
    public void aRoundEndsInOneAnswerOnceBothRequestsHaveAnswered() {
        List<String> calls = new ArrayList<>();
        // The assertions read calls as the names of MeetingsView methods the presenter invoked, in
        // order.
        MeetingsPresenterImpl presenter = new MeetingsPresenterImpl(recorder(MeetingsView.class, calls));

        presenter.onLoadDataStarted();
        presenter.onMeetingsLoadFailed();
        presenter.onAttendanceLoaded();
        // A failed meetings load ends the round with loadDataFailed, and the attendance success
        // that comes later adds nothing.
        assertEquals(asList("loadDataStarted", "loadDataFailed"), calls);

        calls.clear();
        presenter.onLoadDataStarted();
        presenter.onMeetingsLoaded();
        presenter.onAttendanceLoaded();
        presenter.onLoadDataStarted();
        presenter.onMeetingsLoaded();
        // The second round succeeds on both loads and reports one loadDataSuccessful; a third
        // round then starts, and with only meetings answered it reports nothing yet.
        assertEquals(asList("loadDataStarted", "loadDataSuccessful", "loadDataStarted"), calls);
        presenter.onAttendanceLoadFailed();
        // The attendance failure completes the third round, so it reports loadDataFailed even
        // though its meetings load succeeded.
        assertEquals(asList("loadDataStarted", "loadDataSuccessful", "loadDataStarted", "loadDataFailed"), calls);
    }

    @Test
    public void closingWithinASecondOfAnOfflinePullIsNoCrash() {
        MeetingsActivity meetings = openEvent("Leaders Summit");
        // The test passes if closing the screen within a second of an offline pull throws nothing.
        refreshOfflineThenLeave(meetings, fragment(meetings), () -> close(meetings));
    }

    private static MeetingsFragment fragment(MeetingsActivity meetings) {
        // The meetings list lives in a MeetingsFragment in container_body; the cast fails if
        // another fragment is there.
        return (MeetingsFragment) meetings.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }
}
