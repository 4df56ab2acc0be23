/*
 * Carries one forum topic's six string fields and moves it between components as a Parcelable.
 * writeToParcel packs the fields into a string array, and the private Parcel constructor, reached
 * through CREATOR, reads them back by index. postedBy and eventId travel in the parcel like the
 * other fields.
 */
package ph.quasator.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum topic posted for an event.
 */
public class UserExchange implements Parcelable {

    private String id;
    private String subject;
    private String description;
    /**
     * The creation time stays as text, exactly as received.
     */
    private String createdAt;
    private String postedBy;
    private String eventId;

    public UserExchange() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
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
        // Element order is the contract with the Parcel constructor: id comes first and eventId
        // sixth.
        parcel.writeStringArray(new String[]{
                id,
                subject,
                description,
                createdAt,
                postedBy,
                eventId
        });
    }

    public static final Parcelable.Creator<UserExchange> CREATOR = new Parcelable.Creator<UserExchange>() {

        public UserExchange createFromParcel(Parcel in) {
            return new UserExchange(in);
        }

        public UserExchange[] newArray(int size) {
            return new UserExchange[size];
        }
    };

    private UserExchange(Parcel in) {
        // Sized to the six strings written; readStringArray fills it in place and expects that
        // same length.
        String[] data = new String[6];
        in.readStringArray(data);
        id = data[0];
        subject = data[1];
        description = data[2];
        createdAt = data[3];
        postedBy = data[4];
        eventId = data[5];
    }
}
