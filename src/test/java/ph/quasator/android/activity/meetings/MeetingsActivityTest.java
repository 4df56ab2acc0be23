package ph.quasator.android.activity.meetings;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.map.venues.VenuesActivity;

import static org.junit.Assert.assertEquals;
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
        assertTrue(texts.indexOf("Opening Plenary") < texts.indexOf("Trade Panel"));
        assertTrue(texts.indexOf("Trade Panel") < texts.indexOf("Closing Session"));

        SearchView search = (SearchView) toolbarMenu(meetings).findItem(R.id.action_search).getActionView();
        search.setQuery("closing", false);
        idleUntil(() -> !visibleTexts(list).contains("Opening Plenary"));
        assertTrue(visibleTexts(list).contains("Closing Session"));
    }

    @Test
    public void eventWithoutMeetingsShowsItsDetailsAndItsVenueOnTheMap() {
        MeetingsActivity meetings = openEvent("Welcome Reception");
        View screen = meetings.getWindow().getDecorView();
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
        assertNull(shadowOf(meetings).getNextStartedActivity());
    }
}
