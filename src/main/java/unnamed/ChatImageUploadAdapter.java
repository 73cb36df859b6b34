/*
 * Recycler adapter that shows the chat page's pending upload images as thumbnails, one per path in
 * imagePaths. Binding decodes each file and shows a centre crop. The uncropped bitmap goes to the
 * image's click listener, and the cancel button is wired through ClickHandler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatImageUploadAdapter extends RecyclerView.Adapter {

    public ArrayList imagePaths;
    public ChatPage chatPage;

    public ChatImageUploadAdapter(ArrayList imagePaths, ChatPage chatPage) {
        this.imagePaths = imagePaths;
        this.chatPage = chatPage;
    }

    @Override
    public final int getItemCount() {
        return this.imagePaths.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatUploadImageViewHolder holder = (ChatUploadImageViewHolder)viewHolder;
        Bitmap bitmap = null;
        String imagePath = (String)this.imagePaths.get(position);
        // Null, empty or missing paths skip decoding; decodeFile also returns null for a file it
        // cannot decode, which leads to the same branch.
        if(imagePath != null && !imagePath.isEmpty() && new File(imagePath).exists()) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        // missing or undecodable file: show nothing but keep the remove button working
        if(bitmap == null) {
            holder.firstPageImage.setImageBitmap(null);
            holder.firstPageImage.setOnClickListener(null);
            holder.cancelUploadImage.setOnClickListener(new ClickHandler(this, holder, 1));
            return;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float widthFactor = 0.88f;
        float heightFactor = 0.72f;
        // Keeps the middle 88% of the width and 72% of the height: a 1000x800 image crops to
        // 880x576 starting at (60, 112).
        int cropWidth = (int)(((float)originalWidth) * widthFactor);
        int cropHeight = (int)(((float)originalHeight) * heightFactor);
        int cutLeftPx = (originalWidth - cropWidth) / 2;
        int cutTopPx = (originalHeight - cropHeight) / 2;
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, cutLeftPx, cutTopPx, cropWidth, cropHeight);
        holder.firstPageImage.setImageBitmap(newBitmap);
        // The tap listener receives the full, uncropped bitmap, not the crop that is displayed.
        holder.firstPageImage.setOnClickListener(new MultiActionClickListener(bitmap, 2));
        holder.cancelUploadImage.setOnClickListener(new ClickHandler(this, holder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.chatPage).inflate(R.layout.item_chat_upload_image_page, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)v.getLayoutParams();
        Context context = v.getContext();
        // Each item is a quarter of the real screen width, rounded: a 1080 px screen gives 270 px
        // items.
        layoutParams.width = (int)(AppUtils.getRealWidth(context) * 0.25 + 0.5);
        v.setLayoutParams(layoutParams);
        return new ChatUploadImageViewHolder(v);
    }
}
