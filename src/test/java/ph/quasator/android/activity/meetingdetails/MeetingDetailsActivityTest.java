/*
 * Checks the meeting detail screen: the fields it shows, the attend/leave toggle in the toolbar
 * menu, and that each toggle changes the attendance record on the server. serverMeetings reads
 * that record back with the app's own query constants and the current session id. This lets the
 * tests check server state, not just the menu title. The first test puts the record back in a
 * finally block, so the next test that reads it starts from the same meeting list.
 */
package ph.quasator.android.activity.meetingdetails;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MeetingDetailsActivityTest extends AppTest {

    /** The delegate's meetings of an event as the stand-in holds them, read with the app's own query. */
    private static String serverMeetings(String eventId) throws Exception {
        // Fills the user marker with 501 and the event marker with the given id; the query is
        // URL-encoded on its own because it becomes one parameter of the select URL.
        String query = Constants.API_QUERY_STRING_ATTENDANCE_PER_EVENT
                .replace(Constants.MARKER_USER_ID, "501").replace(Constants.MARKER_EVENT_ID_FIELD, eventId);
        // Asks for rows starting at 0, up to 10, and returns the raw response text; callers search
        // it for a quoted, comma-separated list of meeting ids.
        return HttpHelper.executeGetRequest(Constants.RB_API + Constants.API_SELECT_QUERY
                .replace(Constants.MARKER_SESSION_ID_FIELD, DataProvider.getInstance().getUserCreds().getSessionId())
                .replace(Constants.MARKER_START_ROW_FIELD, "0").replace(Constants.MARKER_MAX_ROWS_FIELD, "10")
                .replace(Constants.MARKER_QUERY_FIELD, URLEncoder.encode(query, "UTF-8")));
    }

    private static void confirmLeave() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.message_leave_meeting_confirmation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Checks that the dialog is the leave confirmation, then clicks its negative button, which
        // the tests expect to go ahead with leaving.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void meetingShowsItsDetailsAndAttendThenLeaveUpdatesTheServer() throws Exception {
        MeetingDetailsActivity details = openMeeting("Leaders Summit", "Closing Session");
        List<String> texts = visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts.contains("Closing Session"));
        assertTrue(texts.contains("November 12, 2025"));
        assertTrue(texts.contains("Hall A"));
        assertTrue(texts.contains("Statements and closing remarks."));

        Menu menu = toolbarMenu(details);
        MenuItem toggle = menu.findItem(R.id.action_set_attendance);
        String attend = details.getString(R.string.options_attend_meeting);
        String leave = details.getString(R.string.options_leave_meeting);
        assertEquals(attend, toggle.getTitle().toString());
        // The finally block sets attendance record 301 back to meetings 201 and 202 even if an
        // assertion fails, because every toggle here changes server state.
        try {
            menu.performIdentifierAction(R.id.action_set_attendance, 0);
            idleUntil(() -> leave.equals(toggle.getTitle().toString()));
            // Attending adds meeting 203, so the quoted list becomes "201,202,203"; reading the
            // server shows the change was saved, not only shown.
            assertTrue(serverMeetings("101").contains("\"201,202,203\""));

            menu.performIdentifierAction(R.id.action_set_attendance, 0);
            confirmLeave();
            idleUntil(() -> attend.equals(toggle.getTitle().toString()));
            // Leaving removes 203 again, so the list returns to "201,202" and the item offers
            // attend once more.
            assertTrue(serverMeetings("101").contains("\"201,202\""));
        } finally {
            HttpHelper.executeGetRequest(Constants.RB_API + Constants.API_UPDATE_MEETINGS
                    .replace(Constants.MARKER_SESSION_ID_FIELD, DataProvider.getInstance().getUserCreds().getSessionId())
                    .replace(Constants.MARKER_ATTENDANCE_ID_FIELD, "301").replace(Constants.MARKER_MEETINGS_FIELD, "201,202"));
        }
    }

    @Test
    public void leavingTheLastMeetingIsRefusedAndOfflineSaysNoNetwork() throws Exception {
        MeetingDetailsActivity details = openMeeting("Trade Workshop", "Customs Workshop");
        Menu menu = toolbarMenu(details);
        String leave = details.getString(R.string.options_leave_meeting);
        assertEquals(leave, menu.findItem(R.id.action_set_attendance).getTitle().toString());

        menu.performIdentifierAction(R.id.action_set_attendance, 0);
        confirmLeave();
        // Event 102 holds only meeting 204, and leaving it must fail: a request-failed toast
        // appears, the item still offers leave, and the server record is unchanged.
        idleUntil(() -> details.getString(R.string.message_request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(leave, menu.findItem(R.id.action_set_attendance).getTitle().toString());
        assertTrue(serverMeetings("102").contains("\"204\""));

        // Offline, the toast is checked right after the click with no idling, so the no-network
        // message must be shown at once.
        disconnect(details);
        menu.performIdentifierAction(R.id.action_set_attendance, 0);
        assertEquals(details.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());
    }
}
