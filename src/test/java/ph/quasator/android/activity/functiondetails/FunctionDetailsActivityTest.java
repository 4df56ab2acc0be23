/*
 * Follows one calendar event from the calendar tab to its detail screen and then to the venue map,
 * using real view clicks in a signed-in app. The test waits for the list adapter before it types a
 * filter. It then waits for the filtered row to appear, because the list settles after the text
 * change. Each new screen is taken from the activity that was started next.
 */
package ph.quasator.android.activity.functiondetails;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.activity.map.venues.VenuesActivity;
import ph.quasator.android.fragment.calendar.CalendarFragment;

import static org.junit.Assert.assertEquals;

public class FunctionDetailsActivityTest extends AppTest {

    @Test
    public void aCalendarItemShowsItsDetailsAndItsVenueOnTheMap() {
        MainActivity main = signIn(MainActivity.class);
        CalendarFragment calendar = openTab(main, 2, CalendarFragment.class);
        ListView list = calendar.getView().findViewById(R.id.eventsListView);
        idleUntil(() -> list.getAdapter() != null);
        ((EditText) calendar.getView().findViewById(R.id.editTextFilter)).setText("Opening");
        idleUntil(() -> visibleTexts(list).contains("Opening Plenary"));

        // Clicks the row at position 0, passing the row view, position 0 and id 0 as a real tap
        // would; the next assertion expects that row to be the Opening Plenary event.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FunctionDetailsActivity details = startNext(FunctionDetailsActivity.class);
        // The texts are compared with equals, so the details body must show exactly name, date,
        // time range, venue and description, in that order, with nothing extra.
        assertEquals(Arrays.asList("Opening Plenary", "November 10, 2025", "09:00 AM-11:00 AM", "Hall A",
                "Welcome addresses and keynote."), visibleTexts(details.findViewById(R.id.container_body)));

        details.findViewById(R.id.venueText).performClick();
        VenuesActivity venue = startNext(VenuesActivity.class);
        // The map stand-in shows a marker as a view with its title.
        idleUntil(() -> visibleTexts(venue.findViewById(R.id.map)).contains("Hall A"));
    }
}
