/*
 * Parcelable photo record holding an id, a name, a position, a content Uri and a mutable checked
 * flag. writeToParcel and the Parcel constructor handle the fields in one shared order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package fr.zenberel.modules.photos.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of the app in the device image store, with the position it was taken at (0, 0 when
 * unknown). A Photo() without uri is the grid's "add" cell.
 */
public class Photo implements Parcelable {

    private long id;
    private String displayName;
    private double latitude;
    private double longitude;
    private Uri uri;
    /**
     * Selection state. It is not set by either public constructor, starts false, and is carried
     * through parcelling.
     */
    private boolean checked;

    public Photo() {
    }

    public Photo(long id, String displayName, double latitude, double longitude, Uri uri) {
        this.id = id;
        this.displayName = displayName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.uri = uri;
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, string, double, double, Uri, byte.
     * Reordering either side makes every later field misread.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        displayName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        uri = in.readParcelable(Uri.class.getClassLoader());
        // checked travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        checked = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * False for an instance from the no-argument constructor, whose uri stays null.
     */
    public boolean isSet() {
        return uri != null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
