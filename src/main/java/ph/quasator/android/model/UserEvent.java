/*
 * Extends UserFunction with a meeting count and a list of UserMeeting, and makes the whole object
 * Parcelable. writeToParcel packs the eight inherited fields plus meetingCount into one
 * nine-string array, then writes the meetings as a typed list. The private Parcel constructor
 * reads both back in the same order.
 */
package ph.quasator.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserEvent extends UserFunction implements Parcelable {

    private String meetingCount;
    private List<UserMeeting> meetings;

    public UserEvent() {
    }

    public String getMeetingCount() {
        return meetingCount;
    }

    public void setMeetingCount(String meetingCount) {
        this.meetingCount = meetingCount;
    }

    public List<UserMeeting> getMeetings() {
        return meetings;
    }

    public void setMeetings(List<UserMeeting> meetings) {
        this.meetings = meetings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Index order here is the contract with the constructor below: data[0] is the id and
        // data[8] the meeting count. Adding a field means changing both places and the array size.
        parcel.writeStringArray(new String[]{
                super.getId(),
                super.getName(),
                super.getDetails(),
                super.getVenue(),
                super.getLatitude(),
                super.getLongitude(),
                super.getDateFrom(),
                super.getDateTo(),
                this.meetingCount
        });
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(meetings);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public UserEvent createFromParcel(Parcel in) {
            return new UserEvent(in);
        }

        public UserEvent[] newArray(int size) {
            return new UserEvent[size];
        }
    };

    private UserEvent(Parcel in) {
        // readStringArray requires the destination length to equal the written length, nine here,
        // and throws otherwise.
        String[] data = new String[9];
        in.readStringArray(data);
        super.setId(data[0]);
        super.setName(data[1]);
        super.setDetails(data[2]);
        super.setVenue(data[3]);
        super.setLatitude(data[4]);
        super.setLongitude(data[5]);
        super.setDateFrom(data[6]);
        super.setDateTo(data[7]);
        this.meetingCount = data[8];
        this.meetings = in.createTypedArrayList(UserMeeting.CREATOR);
    }
}
