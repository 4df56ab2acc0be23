/*
 * Holds the logged-in participant's profile fields as strings, plus a map from event id to that
 * event's attendance record. getAttendanceMap returns the held map itself, and setAttendanceMap
 * stores the caller's map without copying it. Edits made through any of these references therefore
 * show up everywhere.
 */
package ph.quasator.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in participant's profile row, with the attendance records keyed by event id.
 */
public class UserProfile {

    private String firstName;
    private String lastName;
    private String participantId;
    private String participantType;
    private String email;
    private String id;
    private String contactOwner;
    // Starts empty, because the attendance is read before it is first loaded.
    private Map<String, UserAttendance> attendanceMap = new HashMap<>();

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setParticipantType(String participantType) {
        this.participantType = participantType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactOwner() {
        return contactOwner;
    }

    public void setContactOwner(String contactOwner) {
        this.contactOwner = contactOwner;
    }

    /**
     * Looking up an event with no record returns null from the map, so callers must handle that
     * case.
     */
    public Map<String, UserAttendance> getAttendanceMap() {
        return attendanceMap;
    }

    /**
     * A null argument is stored as given, so getAttendanceMap would then return null.
     */
    public void setAttendanceMap(Map<String, UserAttendance> attendanceMap) {
        this.attendanceMap = attendanceMap;
    }
}
