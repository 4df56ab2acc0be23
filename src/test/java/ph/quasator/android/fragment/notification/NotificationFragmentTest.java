/*
 * Robolectric tests for the notifications tab at index 5 and its badge. A push from the test
 * raises the badge. Opening the tab, or tapping the badge, clears the badge and the stored push
 * count and lists the broadcasts, which search narrows and pull-to-refresh reloads. One test
 * checks that a failing reload ends in the load-failed toast. openNotifications must run before
 * the list is read, as it waits for a filled adapter.
 */
package ph.quasator.android.fragment.notification;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.model.UserNotification;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationFragmentTest extends AppTest {

    @Test
    public void tabHidesTheBadgeAndListsBroadcastsNewestFirstBySearch() {
        MainActivity main = signIn(MainActivity.class);
        push("Dinner moves to 19:30.");
        assertNotNull(badge());

        ListView list = openNotifications(main);
        assertNull(badge());
        assertEquals(0, SharedPreferencesProvider.getInstance().getPushCount());
        assertEquals("Notifications", main.getSupportActionBar().getTitle());
        // Newest first; the expected order is asserted exactly.
        assertEquals(asList("The Trade Panel moves to Room 3 this afternoon.",
                "Shuttle buses leave the hotel at 7:30 every morning.",
                "Welcome to the Leaders Summit! Registration opens at 8:00 at Hall A."), messages(list));

        // An upper-case query still matches, so the message search ignores case.
        main.onQueryTextChange("SHUTTLE");
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(asList("Shuttle buses leave the hotel at 7:30 every morning."), messages(list));

        main.onQueryTextChange("visa");
        TextView empty = main.findViewById(R.id.emptyText);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_notification_filtered_no_data), empty.getText().toString());
    }

    @Test
    public void openTabGainsAPushAtOnce() {
        MainActivity main = signIn(MainActivity.class);
        ListView list = openNotifications(main);

        push("Dinner moves to 19:30.");

        // Asserted with no idling, so a push must reach the open list at once; the three loaded
        // broadcasts plus this one make four.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(messages(list).contains("Dinner moves to 19:30."));
    }

    @Test
    public void pullToRefreshLoadsTheBroadcastsAgain() {
        MainActivity main = signIn(MainActivity.class);
        ListView list = openNotifications(main);
        // The list object held before the refresh, compared by identity below.
        List<UserNotification> before = DataProvider.getInstance().getUserNotificationList();

        ((NotificationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two waits: first until the provider holds a new list, then until the adapter's first
        // item is a new object too.
        idleUntil(() -> DataProvider.getInstance().getUserNotificationList() != before);
        idleUntil(() -> list.getAdapter().getItem(0) != before.get(0));
        // Still three items, so the reload replaces the list rather than adding to it.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aSessionRejectedAgainAfterSigningInIsReportedAsAFailure() {
        MainActivity main = signIn(MainActivity.class);
        openNotifications(main);
        // These two server calls set up the case named by the test; the refresh must then end in
        // the load-failed toast.
        server.expireSessions();
        server.expireSessionsAtOnce(true);

        ((NotificationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calling equals on the resource string tolerates a null latest toast while none has shown
        // yet.
        idleUntil(() -> main.getString(R.string.message_load_data_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void badgeTapOpensTheNotificationsTab() {
        MainActivity main = signIn(MainActivity.class);
        push("Dinner moves to 19:30.");

        badge().performClick();

        // The tap changes fragments asynchronously, so the test waits for the fragment first and
        // then for the title.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof NotificationFragment);
        idleUntil(() -> "Notifications".equals(main.getSupportActionBar().getTitle()));
        assertNull(badge());
    }

    /**
     * The notifications layout reuses the id eventsListView; waiting for a non-empty adapter lets
     * callers read items at once.
     */
    private static ListView openNotifications(MainActivity main) {
        NotificationFragment fragment = openTab(main, 5, NotificationFragment.class);
        ListView list = fragment.getView().findViewById(R.id.eventsListView);
        idleUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return list;
    }

    /**
     * Reads each item's message in adapter order; every item must be a UserNotification or the
     * cast fails.
     */
    private static List<String> messages(ListView list) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(((UserNotification) list.getAdapter().getItem(i)).getMessage());
        }
        return messages;
    }
}
