/*
 * Activity that shows the user's current image as a circle and lets them pick another from the
 * gallery. onCreate loads the URI passed in the "user_image_uri" extra with Glide, sets this page
 * as the click listener of both buttons, and registers galleryLauncher. onClick then starts a pick
 * intent through that launcher, and a PageResultHandler built with this page and code 6 receives
 * the chosen image. The Back button finishes with RESULT_OK.
 */
package site.zallavo.smartcamera.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import site.zallavo.smartcamera.R;

import unnamed.PageResultHandler;

public class EditPersonalImagePage extends AppCompatActivity implements View.OnClickListener {

    public static final int NO_RESULT_CODE = 0;
    
    /**
     * Assigned only in onCreate, so it is null until onCreate has run and must not be launched
     * before then.
     */
    public ActivityResultLauncher<Intent> galleryLauncher;
    public Uri selectedImageUri = null;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_from_gallery) {
            // Handle click on "Select from gallery" button
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The pick result does not come back to this method; it goes to the PageResultHandler
            // registered in onCreate.
            galleryLauncher.launch(intent);

        } else if (v.getId() == R.id.back) {
            // Handle click on "Back" button
            Intent resultIntent = new Intent();
            // The caller gets the literal text "null" under this key, not a missing extra, when
            // the user leaves without choosing.
            resultIntent.putExtra("selectedImageUri", "null");
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.edit_personal_image_page);

        // Get the user image URI from the intent extras
        String userImageUri = getIntent().getStringExtra("user_image_uri");

        // Load the user image into the ImageView using Glide
        if (userImageUri != null) {
            // CENTER_INSIDE downsampling fits the whole image within the view before CircleCrop
            // cuts it to a circle; when the extra is absent, the view keeps whatever the layout
            // gives it.
            Glide.with(this)
                    .load(userImageUri)
                    .apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into((ImageView) this.findViewById(R.id.userimage));
        }

        this.findViewById(R.id.select_from_gallery).setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);

        // registerForActivityResult in onCreate, and launch it from onClick
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PageResultHandler(this, 6)
        );
    }
}
