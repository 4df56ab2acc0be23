/*
 * Holds one resource category's name, id and file count as strings and moves it between components
 * as a Parcelable. writeToParcel writes the three fields as one string array in the order name,
 * id, count. The private Parcel constructor, reached through CREATOR, reads them back by index in
 * that same order.
 */
package ph.quasator.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One resource category of an event or meeting, with the number of files in it. The count stays
 * a String because it goes straight into a TextView.
 */
public class UserResourcesSummary implements Parcelable {

    private String name;
    private String id;
    private String count;

    public UserResourcesSummary() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Name comes first here, unlike the id-first order of the other parcelable models, so the
        // constructor reads name at index 0.
        parcel.writeStringArray(new String[]{
                name,
                id,
                count
        });
    }

    public static final Parcelable.Creator<UserResourcesSummary> CREATOR = new Parcelable.Creator<UserResourcesSummary>() {

        public UserResourcesSummary createFromParcel(Parcel in) {
            return new UserResourcesSummary(in);
        }

        public UserResourcesSummary[] newArray(int size) {
            return new UserResourcesSummary[size];
        }
    };

    private UserResourcesSummary(Parcel in) {
        // readStringArray fills this three-slot array in place and expects exactly the three
        // strings written.
        String[] data = new String[3];
        in.readStringArray(data);
        name = data[0];
        id = data[1];
        count = data[2];
    }
}
