/*
 * Tests the calendar tab: day colours, filtering by day, month or text, refresh online and
 * offline, signing in again after a session expires, and how CalendarPresenterImpl joins its two
 * loads. Tests share the main and calendar fields, and the helpers read them, so openCalendar or
 * its equivalent must run first. shown and assertShows reduce the list area to a list of names or
 * the empty text and compare it. They wait because the filter finishes later.
 */
package ph.quasator.android.fragment.calendar;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CalendarFragmentTest extends AppTest {

    /**
     * Set in each test by openCalendar or directly; the refresh test replaces calendar with the
     * new fragment after a reload.
     */
    private MainActivity main;
    private CalendarFragment calendar;

    /** Signs in, opens the calendar tab and waits until its list is bound. */
    private void openCalendar() {
        main = signIn(MainActivity.class);
        calendar = openTab(main, 2, CalendarFragment.class);
        waitForList();
    }

    private void waitForList() {
        // Checks the view for null as well as the adapter, because a fragment that has just
        // replaced another may not have its view yet.
        idleUntil(() -> calendar.getView() != null
                && ((ListView) calendar.getView().findViewById(R.id.eventsListView)).getAdapter() != null);
    }

    private CaldroidFragment caldroid() {
        return (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendarHolder);
    }

    private static Date day(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
    }

    private int colourOf(String date) throws Exception {
        // Looks up the background Caldroid keeps for that day by converting the Date to its
        // DateTime key; it expects a ColorDrawable, so a day with no entry fails with a null
        // pointer.
        return ((ColorDrawable) caldroid().getBackgroundForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(day(date)))).getColor();
    }

    /** What the list area shows: the names listed, or the empty text. */
    private List<String> shown() {
        ListView list = calendar.getView().findViewById(R.id.eventsListView);
        TextView empty = calendar.getView().findViewById(R.id.emptyText);
        List<String> texts = new ArrayList<>();
        // Adds the empty text if it is visible, and list names only while the list is visible, so
        // rows of a hidden list are not counted.
        if (empty.getVisibility() == View.VISIBLE) texts.add(empty.getText().toString());
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            texts.add(((UserFunction) list.getItemAtPosition(i)).getName());
        }
        return texts;
    }

    /** The filter runs on its own thread, so the list settles a little later. */
    private void assertShows(String... expected) {
        try {
            // If the wait gives up, assertEquals runs once more so the failure shows the expected
            // and actual lists, not a bare timeout.
            idleUntil(() -> shown().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), shown());
        }
    }

    private void refresh() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
    }

    @Test
    public void openingMarksTheUsersDaysAndFiltersToToday() throws Exception {
        openCalendar();

        int attended = main.getResources().getColor(R.color.violet_red);
        int other = main.getResources().getColor(R.color.blue_dark);
        // Days the user attends are violet_red and other event days are blue_dark; three attended
        // days and two other days are checked.
        assertEquals(attended, colourOf("2025-11-10"));
        assertEquals(attended, colourOf("2025-11-11"));
        assertEquals(attended, colourOf("2025-12-01"));
        assertEquals(other, colourOf("2025-11-09"));
        assertEquals(other, colourOf("2025-11-12"));
        // The filter field starts with today's date in the app's filter format, so the list opens
        // filtered to today.
        assertEquals(StringHelper.getFormattedDateFilter(new Date()),
                ((EditText) calendar.getView().findViewById(R.id.editTextFilter)).getText().toString());
    }

    @Test
    public void selectingADayChangingMonthOrTypingNarrowsTheList() throws Exception {
        openCalendar();
        CaldroidListener listener = caldroid().getCaldroidListener();

        // Calling the Caldroid listener directly stands for tapping that day, with a null cell
        // view.
        listener.onSelectDate(day("2025-11-10"), null);
        assertShows("Leaders Summit", "Opening Plenary");
        listener.onSelectDate(day("2025-11-13"), null);
        assertShows(main.getString(R.string.message_events_filtered_no_data));
        // onChangeMonth takes the month, then the year, and the list then shows every event of
        // that month.
        listener.onChangeMonth(12, 2025);
        assertShows("Trade Workshop", "Customs Workshop", "Digital Trade Clinic");
        ((EditText) calendar.getView().findViewById(R.id.editTextFilter)).setText("panel");
        // Typing replaces the date filter, and "panel" matches Trade Panel regardless of case.
        assertShows("Trade Panel");
    }

    @Test
    public void refreshReloadsWhenConnectedAndSaysNoNetworkWhenNot() {
        openCalendar();
        CalendarFragment first = calendar;

        // refresh clears the loaded flag at once. The tab is then replaced by a new
        // CalendarFragment, which is taken from container_body and waited for before the flag is
        // checked again.
        refresh();
        assertFalse(DataProvider.getInstance().isFunctionsLoaded());
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) != first);
        calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        waitForList();
        assertTrue(DataProvider.getInstance().isFunctionsLoaded());

        // A connectivity broadcast with no connectivity makes the activity report itself offline;
        // the wait confirms this before refreshing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idleUntil(() -> !main.isConnected());
        refresh();
        idleUntil(() -> true);
        assertEquals(main.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());
        // An offline refresh only shows the toast, and the same fragment instance stays in place.
        assertSame(calendar, main.getSupportFragmentManager().findFragmentById(R.id.container_body));
    }

    @Test
    public void anExpiredSessionMetOnTheAttendanceSignsInAgainAndMarksTheDays() throws Exception {
        main = signIn(MainActivity.class);
        String session = DataProvider.getInstance().getUserCreds().getSessionId();

        // Expiring sessions after sign-in makes the calendar's loads meet a dead session. A new
        // session id and the attended colour then show the app signed in again and finished, and
        // the progress dialog must be dismissed.
        server.expireSessions();
        calendar = openTab(main, 2, CalendarFragment.class);
        waitForList();

        assertNotEquals(session, DataProvider.getInstance().getUserCreds().getSessionId());
        assertEquals(main.getResources().getColor(R.color.violet_red), colourOf("2025-11-10"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRoundEndsInOneAnswerOnceBothComponentsHaveAnswered() {
        List<String> calls = new ArrayList<>();
        CalendarPresenterImpl presenter = new CalendarPresenterImpl(recorder(CalendarView.class, calls));

        // A meetings failure ends the round with loadDataFailed, and the events success that comes
        // later adds nothing.
        presenter.onLoadDataStarted();
        presenter.onMeetingsLoadFailed();
        presenter.onEventsLoaded();
        assertEquals(Arrays.asList("loadDataStarted", "loadDataFailed"), calls);

        calls.clear();
        presenter.onLoadDataStarted();
        presenter.onMeetingsLoaded();
        presenter.onEventsLoaded();
        // After a successful round a new one starts, and with only meetings loaded it reports
        // nothing more yet.
        presenter.onLoadDataStarted();
        presenter.onMeetingsLoaded();
        assertEquals(Arrays.asList("loadDataStarted", "loadDataSuccessful", "loadDataStarted"), calls);
    }
}
