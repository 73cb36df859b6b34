/*
 * Holds the views of one user chat row, the message text and a nested RecyclerView for its images,
 * both looked up once from the item view so binding skips repeated findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;

public final class UserMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Starts as a fixed marker string rather than null; nothing in this class reads or changes it.
     */
    public String defaultTag = "null-sadasbwrhwfbyasf";
    /**
     * Starts null, and nothing in this class fills it.
     */
    public ArrayList imageUrls;
    public final TextView messageText;
    public final RecyclerView chatImageList;

    public UserMessageViewHolder(View itemView) {
        super(itemView);
        this.messageText = itemView.findViewById(R.id.userMessageText);
        this.chatImageList = itemView.findViewById(R.id.user_chatImage_recyclerView);
    }

}
