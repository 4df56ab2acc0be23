/*
 * Robolectric tests for the events list that a signed-in MainActivity shows: its dated entries,
 * the toolbar SearchView narrowing them, and pull-to-refresh. When online, a refresh is judged by
 * a new adapter object with three items; when offline, by the no-network toast.
 */
package ph.quasator.android.fragment.events;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.fragment.notification.NotificationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsFragmentTest extends AppTest {

    @Test
    public void eventsTabListsEventsWithDatesAndSearchNarrowsThem() {
        MainActivity main = signIn(MainActivity.class);
        View screen = main.getWindow().getDecorView();
        idleUntil(() -> visibleTexts(screen).contains("Leaders Summit"));

        List<String> texts = visibleTexts(screen);
        assertTrue(texts.contains("November 10-12, 2025"));
        assertTrue(texts.contains("Trade Workshop"));
        assertTrue(texts.contains("Welcome Reception"));
        assertFalse(texts.contains("Staff Briefing"));

        SearchView search = (SearchView) toolbarMenu(main).findItem(R.id.action_search).getActionView();
        // An upper-case query that must still match Trade Workshop means matching ignores case;
        // passing false filters as the text changes, with no submit.
        search.setQuery("TRADE", false);
        idleUntil(() -> !visibleTexts(screen).contains("Leaders Summit"));
        assertTrue(visibleTexts(screen).contains("Trade Workshop"));

        search.setQuery("no such event", false);
        // A query that matches nothing shows the filtered-empty message in place of the list.
        idleUntil(() -> visibleTexts(screen).contains(main.getString(R.string.message_events_filtered_no_data)));
    }

    @Test
    public void pullToRefreshReloadsWhenConnectedAndSaysNoNetworkWhenNot() {
        MainActivity main = signIn(MainActivity.class);
        ListView events = (ListView) main.findViewById(R.id.eventsListView);
        idleUntil(() -> events.getAdapter() != null);
        // Held so the test can tell, by identity, when the refresh has installed a new adapter.
        ListAdapter before = events.getAdapter();
        EventsFragment fragment = (EventsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);

        fragment.onRefresh();
        // Moves the main looper's clock a second ahead, so work posted with a delay of up to one
        // second runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> events.getAdapter() != before && events.getAdapter().getCount() == 3);

        disconnect(main);
        fragment.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Offline, the same refresh must end in the no-network toast.
        assertEquals(main.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());

        // Leaving the tab within the second is no crash.
        refreshOfflineThenLeave(main, fragment, () -> openTab(main, 5, NotificationFragment.class));
    }
}
