/*
 * Full-screen black dialog showing one image, either a given bitmap or one loaded by Glide from a
 * URL with a progress bar shown during the load. Tapping the image dismisses the dialog. Both
 * constructors call initViews first, because it sets the content view and finds the imageView and
 * progressBar used right after.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

import site.zallavo.smartcamera.R;

public final class FullScreenImageDialog extends Dialog implements View.OnClickListener {

    public ImageView imageView;
    public ProgressBar progressBar;

    public FullScreenImageDialog(Context context, Bitmap bitmap) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.initViews();
        this.imageView.setImageBitmap(bitmap);
    }

    public FullScreenImageDialog(Context context, String url) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.initViews();
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar is made visible before the request starts; GlideLoadListener is given
        // this dialog.
        Glide.with(this.getContext()).load(url).listener(new GlideLoadListener(this, 0)).into(imageView);
    }

	/**
	 * Must run before imageView or progressBar is used, since it inflates the layout and looks
	 * both views up.
	 */
	public final void initViews() {
		this.setContentView(R.layout.dialog_full_screen_image);
		imageView = findViewById(R.id.fullScreenImageView);
		progressBar = findViewById(R.id.progressBar);
		
		imageView.setOnClickListener(this);
		
		Window win = this.getWindow();
		if(win != null) {
			win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The window is stretched to the full screen with a black background, so space around
			// the image stays black.
			win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
	}

    @Override
    public final void onClick(View v) {
        if(v.getId() == R.id.fullScreenImageView) {
            this.dismiss();
        }
    }
}
