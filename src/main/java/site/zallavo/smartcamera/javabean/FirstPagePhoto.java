package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ParcelableFactory;

/**
 * One template card of the community feed and of search and chat results. tags and extras are
 * parcelled as JSON text (ParcelableFactory kind 4).
 */
public class FirstPagePhoto implements Parcelable {
    public static final Parcelable.Creator<FirstPagePhoto> CREATOR = new ParcelableFactory(4);

    public String url;
    public String title;
    public String author;
    public boolean isVip;
    public int width;
    public int height;
    public JSONArray tags;
    public JSONObject extras;

    public FirstPagePhoto() {
    }

    // Used by ParcelableFactory, which then fills the fields itself
    public FirstPagePhoto(int unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(tags != null ? tags.toString() : null);
        dest.writeString(extras != null ? extras.toString() : null);
    }
}
