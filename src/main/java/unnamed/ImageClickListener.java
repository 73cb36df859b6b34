/*
 * Opens CameraPage for a tapped image and passes the image's id and URI as extras. Adapters create
 * one listener per tile, giving the id, the URI and a mode. The chosen branch takes its context
 * from the adapter.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import site.zallavo.smartcamera.javabean.EventEnum;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Click handler for one image tile. mode picks the adapter type: 0 expects MyWorksAdapter and
 * anything else ProfileWorksAdapter. A mismatched adapter throws ClassCastException.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final int mode;

    public final RecyclerView.Adapter adapter;

    public final long imageId;

    public final String imageUri;

    public ImageClickListener(RecyclerView.Adapter adapter, long imageId, String imageUri, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.imageId = imageId;
        this.imageUri = imageUri;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // Mode 0 also logs a PHOTOGRAPH_0251 event with the id as a string before starting the
        // page. Other modes skip tracking.
        switch(this.mode) {
            case 0: {
                MyWorksAdapter adapter = (MyWorksAdapter)this.adapter;
                Intent intent = new Intent(adapter.context, CameraPage.class);
                // With CLEAR_TOP, if CameraPage is already in the task, the activities above it
                // close and that instance gets this intent instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                HashMap args = new HashMap();
                long id = this.imageId;
                args.put("imageId", String.valueOf(id));
                EventTracker.track(adapter.context, EventEnum.PHOTOGRAPH_0251, args);
                // Both branches put the same keys: imageId as a long and imageUri as a string.
                bundle.putLong("imageId", id);
                bundle.putString("imageUri", this.imageUri);
                intent.putExtras(bundle);
                adapter.context.startActivity(intent);
                return;
            }
            default: {
                ProfileWorksAdapter adapter = (ProfileWorksAdapter)this.adapter;
                Intent intent = new Intent(adapter.context, CameraPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putLong("imageId", this.imageId);
                bundle.putString("imageUri", this.imageUri);
                intent.putExtras(bundle);
                adapter.context.startActivity(intent);
            }
        }
    }
}
