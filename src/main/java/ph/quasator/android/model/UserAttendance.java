package ph.quasator.android.model;

/**
 * One attendance record: the meetings the user attends within one event. The meetings are a
 * comma-separated list of meeting ids.
 */
public class UserAttendance {

    private String attendanceId;
    private String meetings;
    private String events;

    public String getAttendanceId() {
        return attendanceId;
    }

    public void setAttendanceId(String attendanceId) {
        this.attendanceId = attendanceId;
    }

    public String getMeetings() {
        return meetings;
    }

    public void setMeetings(String meetings) {
        this.meetings = meetings;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }
}
