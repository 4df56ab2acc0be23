/*
 * Holds one scheduled function as eight strings and moves it between components as a Parcelable.
 * writeToParcel packs the fields into a string array in a fixed order. CREATOR rebuilds the object
 * through the private Parcel constructor, which reads an array of exactly that length and assigns
 * each field by index. Both sides must list the fields in the same order, or values land in the
 * wrong fields without any error.
 */
package ph.quasator.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scheduled function, either an event or a meeting, as one row of the server's tables.
 * UserEvent and UserMeeting extend it and write the same eight strings first in their parcels.
 */
public class UserFunction implements Parcelable {

    private String id;
    private String name;
    private String details;
    private String venue;
    private String latitude;
    private String longitude;
    /**
     * Both dates stay as text; no format is checked or parsed here, so ordering or comparing them
     * is up to the caller.
     */
    private String dateFrom;
    private String dateTo;

    public UserFunction() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Swapping two entries here, for example latitude and longitude, would swap those values
        // after unparceling unless the constructor changes to match.
        parcel.writeStringArray(new String[]{
                id,
                name,
                details,
                venue,
                latitude,
                longitude,
                dateFrom,
                dateTo
        });
    }

    public static final Parcelable.Creator<UserFunction> CREATOR = new Parcelable.Creator<UserFunction>() {

        public UserFunction createFromParcel(Parcel in) {
            return new UserFunction(in);
        }

        public UserFunction[] newArray(int size) {
            return new UserFunction[size];
        }
    };

    private UserFunction(Parcel in) {
        // Eight slots, one per written string; readStringArray fills them in place.
        String[] data = new String[8];
        in.readStringArray(data);
        id = data[0];
        name = data[1];
        details = data[2];
        venue = data[3];
        latitude = data[4];
        longitude = data[5];
        dateFrom = data[6];
        dateTo = data[7];
    }
}
