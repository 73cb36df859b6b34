/*
 * Shows one template image and reports its favourite state back to the caller. onCreate reads
 * imageUrl, imageId, templateId and favState from the launching intent, loads the image with Glide
 * and attaches a SelectionChangeListener to the favourite checkbox. The use-template button logs a
 * tracking event and opens CameraPage with the image id and URL. The back button sets RESULT_OK
 * with imageId, templateId and newFavState, the same keys TemplatePage.onActivityResult reads.
 */
package site.zallavo.smartcamera.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.EventEnum;

import unnamed.ChatTaskHandler;
import unnamed.EventTracker;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;
import unnamed.SelectionChangeListener;

public class TemplateDetailPage extends AppCompatActivity implements View.OnClickListener{
    /**
     * Both default to 0 when the intent lacks them, and both are echoed back unchanged in the
     * result.
     */
    public long imageId, templateId;
    public String imageUrl;
    /**
     * Seeded from the intent; in this class it is only assigned in onCreate, and its value when
     * back is tapped becomes newFavState.
     */
    public boolean favState;
    public ChatTaskHandler favHelper;
    public RemoteApi apiHelper;
    public String token;
    public final ArrayList items = new ArrayList();
    public TemplateDetailPage() {
        // Starts null so that onCreate builds the handler, which it does only when a userID is
        // stored.
        this.favHelper = null;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.use_template_button) {
//使用该模板进行拍摄
            HashMap props = new HashMap();
            props.put("imageId", String.valueOf(imageId));
            EventTracker.track(this.getApplicationContext(), EventEnum.PHOTOGRAPH_0206, props);

            Intent intent = new Intent(this, CameraPage.class);
            // With CLEAR_TOP, if a CameraPage is already in the task, the activities above it are
            // closed rather than a second camera being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putLong("imageId", imageId);
            // The key is imageUri although the value is the URL read from the imageUrl extra, so
            // the receiver has to look it up under imageUri.
            bundle.putString("imageUri", imageUrl);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (view.getId() == R.id.btn_templatePage_back) {
            // Only this button sets a result. Leaving with the system back key finishes with
            // RESULT_CANCELED and no extras, so TemplatePage keeps its old state.
            Intent result = new Intent();
            result.putExtra("imageId", imageId);
            result.putExtra("templateId", templateId);
            result.putExtra("newFavState", favState);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_detail_page);
        ImageView template_pic = findViewById(R.id.template_pic);
        imageUrl= getIntent().getStringExtra("imageUrl");
        imageId = getIntent().getLongExtra("imageId", 0);
        templateId=getIntent().getLongExtra("templateId", 0);
        favState=getIntent().getBooleanExtra("favState", false);
        apiHelper = new RemoteApi();


        Glide.with(this).load(imageUrl)
                .into(template_pic);
        PrefsHelper prefsHelper = new PrefsHelper(this);
        SharedPreferences prefs = prefsHelper.loadPrefs();

        if (prefs != null) {
            token=prefs.getString("token",null);
            if (favHelper == null) {
                String userId=prefs.getString("userID",null);
                if (userId != null) favHelper = new ChatTaskHandler(this,userId);
            }
        }
        template_pic.setOnClickListener(this);
        findViewById(R.id.use_template_button).setOnClickListener(this);
        findViewById(R.id.btn_templatePage_back).setOnClickListener(this);
        CheckBox fav_btn=findViewById(R.id.fav_btn);
        fav_btn.setChecked(favState);
        fav_btn.setOnCheckedChangeListener(new SelectionChangeListener(this,fav_btn,2));
    }
}
