/*
 * Robolectric tests for the forum tab at index 4: the list order, search by subject, the empty
 * state, and pull-to-refresh. Queries go straight to the activity's onQueryTextChange. The list is
 * read through its adapter's UserExchange items, so the assertions follow the data rather than the
 * drawn rows.
 */
package ph.quasator.android.fragment.exchange;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.fragment.notification.NotificationFragment;
import ph.quasator.android.model.UserExchange;
import ph.quasator.android.util.data.DataProvider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeFragmentTest extends AppTest {

    @Test
    public void exchangesTabListsNewestFirstAndSearchesBySubject() {
        MainActivity main = signIn(MainActivity.class);
        ExchangeFragment fragment = openTab(main, 4, ExchangeFragment.class);
        ListView list = fragment.getView().findViewById(R.id.exchangeListView);
        idleUntil(() -> list.getAdapter() != null);

        assertEquals("Forum", main.getSupportActionBar().getTitle());
        // The order is asserted exactly, so any change to the sort breaks this line.
        assertEquals(asList("Digital customs questions", "Trade facilitation ideas", "Travel tips for the city"),
                subjects(list));

        // An upper-case query must still find Trade facilitation ideas, so the subject match
        // ignores case.
        main.onQueryTextChange("TRADE");
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(asList("Trade facilitation ideas"), subjects(list));

        main.onQueryTextChange("visa");
        TextView empty = fragment.getView().findViewById(R.id.emptyText);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_exchange_no_data), empty.getText().toString());
        // With no match the empty text replaces the list, which is set to GONE rather than left
        // showing no rows.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void pullToRefreshLoadsTheExchangesAgain() {
        MainActivity main = signIn(MainActivity.class);
        ExchangeFragment fragment = openTab(main, 4, ExchangeFragment.class);
        ListView list = fragment.getView().findViewById(R.id.exchangeListView);
        idleUntil(() -> list.getAdapter() != null);
        // The list object held before the refresh, compared by identity below.
        List<UserExchange> before = DataProvider.getInstance().getUserExchangeList();

        fragment.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> DataProvider.getInstance().getUserExchangeList() != before && list.getAdapter().getCount() == 3);
        // A different first item object shows that the adapter holds reloaded items, not the
        // earlier ones.
        assertNotSame(before.get(0), list.getAdapter().getItem(0));

        // Leaving the tab within the second of an offline pull is no crash.
        refreshOfflineThenLeave(main, fragment, () -> openTab(main, 5, NotificationFragment.class));
    }

    /**
     * Reads subjects in adapter order; every item must be a UserExchange or the cast fails.
     */
    private static List<String> subjects(ListView list) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            subjects.add(((UserExchange) list.getAdapter().getItem(i)).getSubject());
        }
        return subjects;
    }
}
