/*
 * Presenter contract for meeting attendance changes, called by the view and by the worker's result
 * callbacks.
 */
package ph.quasator.android.fragment.meetingdetails;

import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.util.listener.LoadDataListener;

public interface MeetingDetailsPresenter extends LoadDataListener {
    void leaveMeeting(UserMeeting meeting);
    void attendMeeting(UserMeeting meeting);
    void onAttendanceUpdateSuccessful();
    void onAttendanceUpdateFailed();
}
