/*
 * Extends UserFunction with the id of its event and parcels the object as one nine-string array:
 * the eight inherited fields in a fixed order, then eventId. Unlike UserEvent it writes nothing
 * after the array, so the constructor reads back only that array.
 */
package ph.quasator.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserMeeting extends UserFunction implements Parcelable {

    private String eventId;

    public UserMeeting() {

    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The trailing comma is allowed in an array initializer and adds no element, so the array
        // still has nine entries, matching the size read in the constructor.
        parcel.writeStringArray(new String[]{
                super.getId(),
                super.getName(),
                super.getDetails(),
                super.getVenue(),
                super.getLatitude(),
                super.getLongitude(),
                super.getDateFrom(),
                super.getDateTo(),
                this.eventId,
        });
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public UserMeeting createFromParcel(android.os.Parcel in) {
            return new UserMeeting(in);
        }

        public UserMeeting[] newArray(int size) {
            return new UserMeeting[size];
        }
    };

    private UserMeeting(Parcel in) {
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
        eventId = data[8];
    }
}
