package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import unnamed.ParcelableFactory;

/**
 * One entry of an add-favorites request: photoId is sent as imagePath, createTime as templateId.
 * Compares by value, so a request built again for the same photo removes the earlier one from a
 * list. Parcelled as photoId, then a marker byte (0 = null) and createTime (ParcelableFactory kind 3).
 */
public class FavoriteRequest implements Parcelable {
    public static final Parcelable.Creator<FavoriteRequest> CREATOR = new ParcelableFactory(3);

    public String photoId;
    public Long createTime;

    public FavoriteRequest() {
    }

    public FavoriteRequest(String photoId, long createTime) {
        this.photoId = photoId;
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavoriteRequest)) return false;
        FavoriteRequest other = (FavoriteRequest) o;
        return Objects.equals(photoId, other.photoId) && Objects.equals(createTime, other.createTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photoId, createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
    }
}
