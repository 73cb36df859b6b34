package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelableFactory;

/**
 * A favorited camera setting. Parcelled as id, type, order (ParcelableFactory kind 0 reads it back).
 */
public class CameraFav implements Parcelable {
    public static final Parcelable.Creator<CameraFav> CREATOR = new ParcelableFactory(0);

    public String id;
    public int type;
    public int order;

    // Used by ParcelableFactory, which then fills the fields itself
    public CameraFav(int unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(order);
    }
}
