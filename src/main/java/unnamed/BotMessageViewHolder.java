/*
 * Holds the views of one bot chat row: the message text, a nested image list and an AI tip. They
 * are looked up once at construction, and the holder keeps a link to the adapter that built it.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class BotMessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView botMessage;
    public final RecyclerView chatImages;
    public final TextView aiTip;
    public RobotChatAdapter adapter;
    // 所属的父 Adapter
    public final ChatMessageAdapter owner;
    public BotMessageViewHolder(ChatMessageAdapter parent, View itemView) {
        super(itemView);
        this.owner = parent;
        botMessage = itemView.findViewById(R.id.botMessageText);
        chatImages = itemView.findViewById(R.id.robot_chatImage_recyclerView);
        aiTip = itemView.findViewById(R.id.ai_tip);
    }

}
