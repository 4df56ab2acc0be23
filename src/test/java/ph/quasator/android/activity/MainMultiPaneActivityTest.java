/*
 * Runs the tablet layout, chosen by the sw600dp qualifier, where the event list, meeting list and
 * meeting details sit in separate containers of one MainMultiPaneActivity. One test walks from
 * event to meeting to details, toggles attendance through the toolbar menu title, and opens and
 * dismisses the venue dialog. The other test opens the exchanges from the drawer and checks that
 * the forum appears beside the list, which stays visible. listIn, find and tap locate panes and
 * rows by container id and visible text.
 */
package ph.quasator.android.activity;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.fragment.events.EventsFragment;
import ph.quasator.android.fragment.exchange.ExchangeFragment;
import ph.quasator.android.fragment.forum.ForumFragment;
import ph.quasator.android.fragment.meetingdetails.MeetingDetailsFragment;
import ph.quasator.android.fragment.meetings.MeetingsFragment;
import ph.quasator.android.fragment.venues.VenuesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "sw600dp")
public class MainMultiPaneActivityTest extends AppTest {

    @Test
    public void eventMeetingAndDetailsOpenSideBySideAndTheMenuAttendsAndLeaves() {
        MainMultiPaneActivity main = signIn(MainMultiPaneActivity.class);
        // The isTablet resource proves that the qualifier picked the tablet resources.
        assertTrue(main.getResources().getBoolean(R.bool.isTablet));

        ListView events = listIn(main, R.id.container_master, R.id.eventsListView, EventsFragment.class);
        tap(events, "Leaders Summit");
        ListView meetings = listIn(main, R.id.container_list, R.id.meetingsListView, MeetingsFragment.class);
        tap(meetings, "Closing Session");
        // Details load into their own container, and their text must include the meeting that was
        // tapped.
        idleUntil(() -> find(main, R.id.container_list_details) instanceof MeetingDetailsFragment);
        assertTrue(visibleTexts(main.findViewById(R.id.container_list_details)).contains("Closing Session"));

        MenuItem attendance = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_set_attendance);
        assertEquals("Attend", attendance.getTitle().toString());
        main.onMenuItemClick(attendance);
        // The title changes only once attending completes, so the test waits on the title instead
        // of asserting right after the click.
        idleUntil(() -> "Leave".equals(attendance.getTitle().toString()));

        // Leaving asks first; the proceed label is on the negative button.
        main.onMenuItemClick(attendance);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Confirming the leave turns the title back to Attend.
        idleUntil(() -> "Attend".equals(attendance.getTitle().toString()));

        // Tapping the venue in the details pane adds a VenuesFragment under the tag "venue" and
        // shows it as a dialog.
        main.findViewById(R.id.container_list_details).findViewById(R.id.venueText).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("venue") instanceof VenuesFragment);
        VenuesFragment venue = (VenuesFragment) main.getSupportFragmentManager().findFragmentByTag("venue");
        assertTrue(venue.getDialog().isShowing());

        // A dialog closed at once leaves its map nothing to do.
        venue.dismiss();
        // Reopens the venue and dismisses it at once. Running pending transactions makes the add
        // and the removal happen immediately, and the final idle then lets any leftover work run;
        // the test passes if none of it fails.
        main.findViewById(R.id.container_list_details).findViewById(R.id.venueText).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ((VenuesFragment) main.getSupportFragmentManager().findFragmentByTag("venue")).dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        idleUntil(() -> true);
    }

    @Test
    public void exchangeOpensItsForumBesideTheList() {
        MainMultiPaneActivity main = signIn(MainMultiPaneActivity.class);
        // Drawer position 4 selects the exchanges; the method accepts a null view.
        main.onDrawerItemSelected(null, 4);

        ListView exchanges = listIn(main, R.id.container_body, R.id.exchangeListView, ExchangeFragment.class);
        exchanges.performItemClick(null, 0, 0);
        idleUntil(() -> find(main, R.id.container_list) instanceof ForumFragment);
        // The exchange list is still shown once the forum fills the neighbouring pane.
        assertTrue(main.findViewById(R.id.exchangeListView).isShown());
    }

    private static Fragment find(MainMultiPaneActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    /** The list a pane's fragment shows, once it has items. */
    private static ListView listIn(MainMultiPaneActivity main, int container, int list, Class<?> type) {
        // All three conditions are needed: the fragment type in that container, its list inflated
        // inside the container, and at least one row, because tap walks the rows by count.
        idleUntil(() -> type.isInstance(find(main, container))
                && main.findViewById(container).findViewById(list) != null
                && ((ListView) main.findViewById(container).findViewById(list)).getCount() > 0);
        return (ListView) main.findViewById(container).findViewById(list);
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter without a recycled view, so rows off screen
            // are searched too.
            if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError(name + " not listed");
    }
}
