package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelableFactory;

/**
 * One of my uploaded works. Parcelled as path, createTime (ParcelableFactory kind 6).
 */
public class MyWorksPhoto implements Parcelable {
    public static final Parcelable.Creator<MyWorksPhoto> CREATOR = new ParcelableFactory(6);

    public String path;
    public long createTime;

    public MyWorksPhoto() {
    }

    // Used by ParcelableFactory, which then fills the fields itself
    public MyWorksPhoto(int unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(createTime);
    }
}
