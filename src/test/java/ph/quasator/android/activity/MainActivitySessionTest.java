/*
 * Covers two session edges of the main screen. Once the server expires all sessions, refreshing
 * the events list must get a new session id and reload the list without showing a toast. Logging
 * out from the drawer must start login in a fresh task and finish the main screen. It must also
 * reset the stored username, push count and last tab, and the user's push subscription must
 * disappear from the server.
 */
package ph.quasator.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.login.LoginActivity;
import ph.quasator.android.fragment.events.EventsFragment;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivitySessionTest extends AppTest {

    @Test
    public void expiredSessionSignsInAgainAndReloadsTheEvents() {
        MainActivity main = signIn(MainActivity.class);
        EventsFragment events = (EventsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        ListView list = main.findViewById(R.id.eventsListView);
        idleUntil(() -> list.getAdapter() != null);
        // The first adapter and the session id are kept as baselines that the reload must replace.
        ListAdapter loaded = list.getAdapter();
        String session = DataProvider.getInstance().getUserCreds().getSessionId();

        server.expireSessions();
        events.onRefresh();
        // Advancing the main looper's clock by one second runs any work the refresh posted with a
        // delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The comparison is by reference: a new adapter object marks the reload.
        idleUntil(() -> list.getAdapter() != loaded);

        assertNotEquals(session, DataProvider.getInstance().getUserCreds().getSessionId());
        assertTrue(visibleTexts(list).contains("Leaders Summit"));
        // No toast means the expired session was recovered without telling the user.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndUnsubscribes() {
        MainActivity main = signIn(MainActivity.class);
        idleUntil(() -> subscribed());
        // Raising the push count above zero makes the zero after logout a real reset.
        SharedPreferencesProvider.getInstance().incrementPushCount();

        ListView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        // Position 6 is the logout entry; the LoginActivity start asserted below confirms it.
        drawer.performItemClick(null, 6, 6);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only the two flags, so both must be set while any other flags are ignored.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(main.isFinishing());
        assertEquals("", SharedPreferencesProvider.getInstance().getStoredUsername());
        assertEquals(0, SharedPreferencesProvider.getInstance().getPushCount());
        assertEquals(0, SharedPreferencesProvider.getInstance().getLastActiveTab());
        // Unsubscribing can finish after the screen change, so the test waits for it rather than
        // asserting once.
        idleUntil(() -> !subscribed());
    }

    private static boolean subscribed() {
        // Each subscription is a map, and it matches when its "user" value equals the signed-in
        // USERNAME.
        return server.subscriptions().stream().anyMatch(s -> USERNAME.equals(s.get("user")));
    }
}
