/*
 * One Parcelable.Creator serves eight bean classes, with kind picking the class. The kinds are 0
 * CameraFav, 1 ChatMessage, 2 FavoriteManager, 3 FavoriteRequest, 4 FirstPagePhoto, 5 MyPagePhoto
 * and 6 MyWorksPhoto; any other value means TemplatePagePhoto. createFromParcel reads the fields
 * in a fixed order that must match the order each class writes them. newArray returns a typed
 * array for the same kind.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.CameraFav;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.FavoriteManager;
import site.zallavo.smartcamera.javabean.FavoriteRequest;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;

public final class ParcelableFactory implements Parcelable.Creator {

    /**
     * Unknown kinds fall to the TemplatePagePhoto branch in both methods, so the two switches must
     * stay in step.
     */
    public final int kind;

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                CameraFav fav = new CameraFav(0);
                fav.id = parcel.readString();
                fav.type = parcel.readInt();
                fav.order = parcel.readInt();
                return fav;
            case 1:
                ChatMessage msg = new ChatMessage(0);
                // Flags get defaults first; isTransient is not read from the parcel and stays
                // false.
                msg.isStreaming = false;
                msg.isError = false;
                msg.isSaved = false;
                msg.isSelected = false;
                msg.isTransient = false;
                msg.isComplete = false;
                msg.text = parcel.readString();
                // The type travels as its enum ordinal. Reordering MessageType's constants changes
                // how written parcels decode, and an out-of-range ordinal throws
                // ArrayIndexOutOfBoundsException.
                msg.type = ChatMessage.MessageType.values()[parcel.readInt()];
                msg.imagePath = parcel.readString();
                msg.imagePaths = parcel.createStringArrayList();
                // Nested photos are read with FirstPagePhoto's own creator.
                msg.choices = parcel.createTypedArrayList(FirstPagePhoto.CREATOR);
                // Booleans travel as bytes, and any nonzero byte reads as true.
                msg.isUser = parcel.readByte() != 0;
                msg.reference = parcel.readString();
                msg.isStreaming = parcel.readByte() != 0;
                msg.isError = parcel.readByte() != 0;
                msg.isSaved = parcel.readByte() != 0;
                msg.isSelected = parcel.readByte() != 0;
                msg.isComplete = parcel.readByte() != 0;
                // jsonData travels as text. A null string gives null, and text that fails to parse
                // also leaves null after the stack trace is printed.
                String jsonStr = parcel.readString();
                try {
                    msg.jsonData = jsonStr != null ? new JSONArray(jsonStr) : null;
                } catch (JSONException e) {
                    msg.jsonData = null;
                    e.printStackTrace();
                }
                return msg;
            case 2:
                FavoriteManager favManager = new FavoriteManager(0);
                // Ids come back as a HashSet, so duplicates and the order of the written list are
                // lost.
                favManager.favoriteIds = new HashSet(parcel.createStringArrayList());
                return favManager;
            case 3:
                FavoriteRequest request = new FavoriteRequest();
                request.photoId = parcel.readString();
                // A presence byte comes before the long. A 0 means null and no long is read; any
                // other value means a long follows.
                request.createTime = parcel.readByte() == 0 ? null : parcel.readLong();
                return request;
            case 4:
                FirstPagePhoto photo = new FirstPagePhoto(0);
                photo.url = parcel.readString();
                photo.title = parcel.readString();
                photo.author = parcel.readString();
                photo.isVip = parcel.readByte() != 0;
                photo.width = parcel.readInt();
                photo.height = parcel.readInt();

                // Missing or unparsable tags become an empty array rather than null. Extras below
                // follow the same rule with an empty object.
                try {
                    String tagsStr = parcel.readString();
                    photo.tags = tagsStr != null ? new JSONArray(tagsStr) : new JSONArray();
                } catch (Exception e) {
                    photo.tags = new JSONArray();
                }

                try {
                    String extrasStr = parcel.readString();
                    photo.extras = extrasStr != null ? new JSONObject(extrasStr) : new JSONObject();
                } catch (Exception e) {
                    photo.extras = new JSONObject();
                }
                return photo;
            case 5:
                MyPagePhoto myPagePhoto = new MyPagePhoto(0);
                myPagePhoto.path = parcel.readString();
                myPagePhoto.createTime = parcel.readLong();
                myPagePhoto.updateTime = parcel.readLong();
                return myPagePhoto;
            case 6:
                MyWorksPhoto myWorksPhoto = new MyWorksPhoto(0);
                myWorksPhoto.path = parcel.readString();
                myWorksPhoto.createTime = parcel.readLong();
                return myWorksPhoto;
            default:
                TemplatePagePhoto templatePagePhoto = new TemplatePagePhoto(0);
                templatePagePhoto.path = parcel.readString();
                // isSelected sits between path and createTime, so it must be written in that same
                // slot.
                templatePagePhoto.isSelected = parcel.readByte() != 0;
                templatePagePhoto.createTime = parcel.readLong();
                templatePagePhoto.updateTime = parcel.readLong();
                return templatePagePhoto;
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new CameraFav[size];
            case 1:
                return new ChatMessage[size];
            case 2:
                return new FavoriteManager[size];
            case 3:
                return new FavoriteRequest[size];
            case 4:
                return new FirstPagePhoto[size];
            case 5:
                return new MyPagePhoto[size];
            case 6:
                return new MyWorksPhoto[size];
            default:
                return new TemplatePagePhoto[size];
        }
    }

    public ParcelableFactory(int kind) {
        this.kind = kind;
    }
}
