/*
 * Activity that runs the blue mist filter over a bundled drawable and shows the input and the
 * result in two image views. It reads the "blue_mist_change" config through FilterRenderer and
 * parses it as JSON before filtering. A malformed config or any exception from the filter is
 * rethrown as a RuntimeException and stops onCreate.
 */
package site.zallavo.smartcamera.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;

import unnamed.FilterRenderer;

public class FilterTestPage extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.filter_test_page);
        int startProgram = FilterRenderer.currentProgram;
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filter);
        // Converts the decoded drawable to an ARGB_8888 copy; this copy is both the filter's input
        // and the image shown in the first view.
        Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,false);
        Bitmap safeBitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
        safeBitmap.setPixel(0,0,Color.RED);
        // The config text must parse as a JSON object; a JSONException is rethrown unchecked
        // below.
        String config = FilterRenderer.readFilterConfig(this, "blue_mist_change");
        JSONObject param = null;
        try {
            param = new JSONObject(config);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Bitmap resultBitmap = null;
        try {
            // The filter receives the context and the converted copy; every exception it throws is
            // wrapped the same way, so the views are never filled when it fails.
            resultBitmap = FilterRenderer.applyBlueMistFilter(this, mutableBitmap);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ImageView imageViewInit = this.findViewById(R.id.init_imageview);
        ImageView imageViewLast = this.findViewById(R.id.last_imageview);
        imageViewInit.setImageBitmap(mutableBitmap);
        imageViewLast.setImageBitmap(resultBitmap);
    }

}
