package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelableFactory;

/**
 * One image of a template set. Parcelled as path, isSelected, createTime, updateTime
 * (ParcelableFactory default kind, 7).
 */
public class TemplatePagePhoto implements Parcelable {
    public static final Parcelable.Creator<TemplatePagePhoto> CREATOR = new ParcelableFactory(7);

    public String path;
    public boolean isSelected;
    public long createTime;
    public long updateTime;

    public TemplatePagePhoto() {
    }

    // Used by ParcelableFactory, which then fills the fields itself
    public TemplatePagePhoto(int unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
    }
}
