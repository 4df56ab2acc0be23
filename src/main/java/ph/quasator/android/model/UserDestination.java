/*
 * Carries one destination's seven fields as strings and moves it between Android components as a
 * Parcelable. writeToParcel packs all fields into one string array in a fixed order. The private
 * Parcel constructor, reached through CREATOR, unpacks an array of the same length by index. A
 * field added to one side must be added at the same position on the other, or values land in the
 * wrong fields without any error.
 */
package ph.quasator.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A destination shown on the map, with its plain and HTML descriptions and the upload data of
 * its header image.
 */
public class UserDestination implements Parcelable {

    private String id;
    private String name;
    private String details;
    private String richDetails;
    /**
     * Both coordinates stay as text; turning them into numbers for a map is left to the reader.
     */
    private String latitude;
    private String longitude;
    private String fileUpload;

    public UserDestination() {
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

    public String getRichDetails() {
        return richDetails;
    }

    public void setRichDetails(String richDetails) {
        this.richDetails = richDetails;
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

    public void setFileUpload(String fileUpload) {
        this.fileUpload = fileUpload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is what the Parcel constructor reads back: id is element 0 and fileUpload is
        // element 6.
        parcel.writeStringArray(new String[]{
                id,
                name,
                details,
                richDetails,
                latitude,
                longitude,
                fileUpload
        });
    }

    public static final Parcelable.Creator<UserDestination> CREATOR = new Parcelable.Creator<UserDestination>() {

        public UserDestination createFromParcel(Parcel in) {
            return new UserDestination(in);
        }

        public UserDestination[] newArray(int size) {
            return new UserDestination[size];
        }
    };

    private UserDestination(Parcel in) {
        // Sized to the seven strings written, because Parcel.readStringArray fills the given array
        // in place and expects that same length.
        String[] data = new String[7];
        in.readStringArray(data);
        id = data[0];
        name = data[1];
        details = data[2];
        richDetails = data[3];
        latitude = data[4];
        longitude = data[5];
        fileUpload = data[6];
    }
}
