package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import unnamed.ParcelableFactory;

/**
 * A favorited template image. In the local favorites table createTime is stored as templateId
 * and updateTime as imageId. Compares by value, so a photo built again from the same
 * values removes the earlier one from a list. Parcelled as path, createTime, updateTime
 * (ParcelableFactory kind 5).
 */
public class MyPagePhoto implements Parcelable {
    public static final Parcelable.Creator<MyPagePhoto> CREATOR = new ParcelableFactory(5);

    public String path;
    public long createTime;
    public long updateTime;
    public int imageId;

    public MyPagePhoto() {
    }

    // Used by ParcelableFactory, which then fills the fields itself
    public MyPagePhoto(int unused) {
    }

    public MyPagePhoto(long createTime, long updateTime, String path) {
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyPagePhoto)) return false;
        MyPagePhoto other = (MyPagePhoto) o;
        return createTime == other.createTime && updateTime == other.updateTime
                && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, createTime, updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
    }
}
