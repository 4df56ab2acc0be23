/*
 * Sends meeting attendance changes, either leaving or attending.
 */
package ph.quasator.android.fragment.meetingdetails;

import ph.quasator.android.model.UserMeeting;

public interface MeetingDetailsWorker {
    void leaveMeeting(UserMeeting meeting);
    void attendMeeting(UserMeeting meeting);
}
