package ph.quasator.android.worker.rbapi;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ph.quasator.android.model.UserAttendance;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.model.rbapi.RBUpdateResponse;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

/**
 * Background worker for updating a user's meeting attendance status
 *
 */
public class RBUpdateAttendanceTask extends RBTask {

    private final UserMeeting meeting;
    private final boolean attending;
    private final TaskListener taskListener;
    private boolean error;
    private String processedMeetings;

    /**
     * Class constructor
     *
     * @param meeting The selected meeting to update
     * @param attending Update attendance for this meeting
     * @param taskListener The task listener to notify
     */
    public RBUpdateAttendanceTask(UserMeeting meeting, boolean attending, TaskListener taskListener) {
        super();

        this.meeting = meeting;
        this.attending = attending;
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... creds) {
        String result = null;
        UserCreds userCreds = creds[0];
        error = false;

        String attendanceId;
        String url;

        // The profile must hold an attendance entry for this meeting's event id; this lookup runs
        // before the try block.
        UserAttendance userAttendance = DataProvider.getInstance().getUserProfile().getAttendanceMap().get(meeting.getEventId());
        attendanceId = userAttendance.getAttendanceId();

        try {
            // Update the list of attended meetings
            String newMeetings = processMeetingsList(meeting, attending);

            if (newMeetings != null && !newMeetings.isEmpty()) {
                // Update the server with the new meetings
                url = Constants.RB_API + Constants.API_UPDATE_MEETINGS;
                url = url.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
                url = url.replace(Constants.MARKER_ATTENDANCE_ID_FIELD, attendanceId);
                url = url.replace(Constants.MARKER_MEETINGS_FIELD, newMeetings);

                try {
                    result = HttpHelper.executeGetRequest(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            } else {
                error = true;
            }
        } catch (Exception e) {
            error = true;
        }

        return result;
    }

    /**
     * Updates the comma separated list of meeting IDs that the user attended
     *
     * @param selectedMeeting The selected meeting
     * @param isAttending True if the user is attending the selected meeting, false otherwise
     * @return The comma separated list of meetings updated with the new meeting attendance
     * @throws Exception If removing the meeting would leave the user with no meetings
     */
    private String processMeetingsList(UserMeeting selectedMeeting, boolean isAttending) throws Exception {
        String result = null;
        String allMeetings;

        // Get the meetings list based on the currently available one on the app
        UserAttendance userAttendance = DataProvider.getInstance().getUserProfile().getAttendanceMap().get(selectedMeeting.getEventId());
        allMeetings = userAttendance.getMeetings();

        // Remove the spaces and split by commas
        allMeetings = allMeetings.trim();
        allMeetings = allMeetings.replace(" ", "");
        // Spaces are stripped before splitting, so " 12, 15 " gives the entries "12" and "15".
        String[] meetingsArr = allMeetings.split(",");
        List<String> meetingsCopy = new ArrayList<>();
        Collections.addAll(meetingsCopy, meetingsArr);

        // Update the arraylist based on the new meeting
        if (isAttending) {
            // Duplicates are not checked, so an id already in the list is added again.
            meetingsCopy.add(selectedMeeting.getId());
        } else {
            // Do not let the user remove they should be attending at least 1 session
            if (meetingsCopy.size() > 1) {
                // Only the first matching entry is removed; an id that is not in the list changes
                // nothing.
                meetingsCopy.remove(selectedMeeting.getId());
            } else {
                // Caught in doInBackground, which sets error so the listener gets onTaskError.
                throw new Exception();
            }
        }

        // Form the new comma separated list
        result = "";
        // Joins the entries with commas and no trailing comma, e.g. ["12","15"] gives "12,15".
        for (int i = 0; i < meetingsCopy.size(); i++) {
            result += meetingsCopy.get(i);

            if (i < meetingsCopy.size() - 1) {
                result += ",";
            }
        }

        // Kept so onPostExecute can apply the same list locally once the server accepts it.
        processedMeetings = result;
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A request or list error takes priority over checking the response.
        if (error) {
            taskListener.onTaskError();
        } else if (validateResponse(result)) {
            try {
                Gson gson = new Gson();
                RBUpdateResponse profile = gson.fromJson(result, RBUpdateResponse.class);

                // The local meeting list changes only on an "ok" status, so a rejected update
                // leaves the app's copy as it was.
                if (profile.getStatus().equals("ok")) {
                    UserAttendance userAttendance = DataProvider.getInstance().getUserProfile().getAttendanceMap().get(meeting.getEventId());
                    userAttendance.setMeetings(processedMeetings);
                    taskListener.onTaskSuccess();
                } else {
                    taskListener.onTaskError();
                }
            } catch (Exception e) {
                taskListener.onTaskError();
            }
        } else {
            // A response that fails validation is reported as an expired session.
            taskListener.onSessionExpired();
        }
    }
}
