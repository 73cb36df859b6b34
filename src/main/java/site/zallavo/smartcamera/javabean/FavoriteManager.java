package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ParcelableFactory;

/**
 * Ids of the favorited items. Parcelled as one string list (ParcelableFactory kind 2).
 */
public class FavoriteManager implements Parcelable {
    public static final Parcelable.Creator<FavoriteManager> CREATOR = new ParcelableFactory(2);

    public HashSet<String> favoriteIds = new HashSet<>();

    // Used by ParcelableFactory, which then fills the fields itself
    public FavoriteManager(int unused) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(new ArrayList<>(favoriteIds));
    }
}
