/*
 * View contract for the attendance toggle and the leave dialog, plus the load events it inherits.
 */
package ph.quasator.android.fragment.meetingdetails;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface MeetingDetailsView extends LoadDataEvents {
    void attendMeeting();
    void setAttendanceToggleToAttend();
    void setAttendanceToggleToLeave();
    void showLeaveMeetingDialog();
    void onAttendUpdateFailed();
}
