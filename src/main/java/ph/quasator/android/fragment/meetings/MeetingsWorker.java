/*
 * Starts the meetings and attendance requests for one event.
 */
package ph.quasator.android.fragment.meetings;

public interface MeetingsWorker {
    void loadMeetings(String eventId);
    void loadAttendance(String participantId, String eventId);
}
