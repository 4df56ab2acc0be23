/*
 * Contract the view uses to start the meetings and attendance requests, and the worker uses to
 * report success, failure or session expiry for each.
 */
package ph.quasator.android.fragment.meetings;

import ph.quasator.android.util.listener.LoadDataListener;

public interface MeetingsPresenter extends LoadDataListener {
    void loadMeetings(String rbEventId);
    void loadAttendance(String rbParticipantId, String rbEventId);
    void onMeetingsLoaded();
    void onMeetingsLoadFailed();
    void onMeetingsLoadExpired();
    void onAttendanceLoaded();
    void onAttendanceLoadFailed();
    void onAttendanceLoadExpired();
}
