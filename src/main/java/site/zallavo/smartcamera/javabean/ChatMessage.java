package site.zallavo.smartcamera.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;

import unnamed.ParcelableFactory;

/**
 * One row of the chat list. isTransient is not parcelled; the rest is written in the order
 * ParcelableFactory kind 1 reads it, with type as its ordinal and jsonData as JSON text.
 */
public class ChatMessage implements Parcelable {
    public static final Parcelable.Creator<ChatMessage> CREATOR = new ParcelableFactory(1);

    // The ordinal is the adapter view type and is stored in parcels: keep this order.
    public enum MessageType {
        USER,
        BOT,
        Loading
    }

    // Row id in the messages table, 0 until saved
    public long id;
    public String text;
    public MessageType type;
    public String imagePath;
    public ArrayList<String> imagePaths;
    // Template cards chosen for a bot reply
    public ArrayList<FirstPagePhoto> choices;
    public boolean isUser;
    // Comma separated template group ids of a bot reply
    public String reference;
    public boolean isStreaming;
    public boolean isError;
    public boolean isSaved;
    public boolean isSelected;
    public boolean isTransient;
    public boolean isComplete;
    public boolean isRetry;
    public JSONArray jsonData;

    // Used by ParcelableFactory, which then fills the fields itself
    public ChatMessage(int unused) {
    }

    public ChatMessage(MessageType type) {
        this.type = type;
    }

    public ChatMessage(String text, MessageType type) {
        this.text = text;
        this.type = type;
    }

    // A bot reply
    public ChatMessage(String text, boolean isUser) {
        this.text = text;
        this.type = MessageType.BOT;
        this.isUser = isUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(type.ordinal());
        dest.writeString(imagePath);
        dest.writeStringList(imagePaths);
        dest.writeTypedList(choices);
        dest.writeByte((byte) (isUser ? 1 : 0));
        dest.writeString(reference);
        dest.writeByte((byte) (isStreaming ? 1 : 0));
        dest.writeByte((byte) (isError ? 1 : 0));
        dest.writeByte((byte) (isSaved ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeString(jsonData != null ? jsonData.toString() : null);
    }
}
