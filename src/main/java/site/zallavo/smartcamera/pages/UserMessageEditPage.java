/*
 * Edits the user's nickname and avatar. onCreate fills the avatar and text fields from the
 * launching intent's extras and registers a launcher that opens EditPersonalImagePage, whose
 * result goes to PageResultHandler with code 11. On save, a changed nickname is sent as a JSON
 * PUT, and if imageUri is set the picked image is uploaded as multipart form data, with its
 * response passed to PrefsHelper wrapping a ChatTaskHandler. With no image, the page returns
 * RESULT_OK and closes at once.
 */
package site.zallavo.smartcamera.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.CustomImageButton;

import unnamed.PageResultHandler;
import unnamed.AppUtils;
import unnamed.ChatTaskHandler;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;
import unnamed.ResponseCallback;

public class UserMessageEditPage extends AppCompatActivity implements View.OnClickListener {
    /**
     * Taken from the token extra rather than from preferences, and sent as the Authorization
     * header on both requests.
     */
    public String token;
    public RemoteApi apiHelper;
    public static final int defaultFlag= 0;
    public ImageView avatarView;
    public EditText nameEditText;
    public SharedPreferences prefs;

    public ProgressBar progressBar;
    public TextView uploadingText;
    public TextView saveText;
    public String imageUrl;
    /**
     * This class assigns it only in the initializer. On save it decides whether an upload happens
     * and whether the page closes right away.
     */
    public Uri imageUri = null; // 声明一个 imageUri 变量
    public ActivityResultLauncher<Intent> imagePickerLauncher;

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.userimage) {
            Intent intent = new Intent(this, EditPersonalImagePage.class);
            intent.putExtra("user_image_uri",imageUrl);
            // 启动 EditPersonalImagePage 以选择新头像
            imagePickerLauncher.launch(intent);
        } else if (view.getId() == R.id.usermessage_edit_back) {
            finish();
        } else if (view.getId() == R.id.save_text) {

            // Progress is shown and save is disabled before any request is built, so a second tap
            // cannot start another save; the no-image branch below undoes this.
            progressBar.setVisibility(View.VISIBLE);
            uploadingText.setVisibility(View.VISIBLE);
            saveText.setEnabled(false);
            String nameString = nameEditText.getText().toString();
            // The old nickname is the stored username. The PUT goes out only when the edited text
            // differs from it, and a stored null counts as different.
            String originName=prefs.getString("username",null);
            if (prefs != null&&!nameString.equals(originName)) {
                String token = this.token;
                OkHttpClient client = new OkHttpClient.Builder().build();
                JSONObject params = new JSONObject();

                try {
                    params.put("nickname", nameString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(params.toString(), RemoteApi.JSON_TYPE);
                Request request = new Request.Builder()
                        .url("https://server.example:9090/user/updateUserInfo")
                        .put(requestBody)
                        .addHeader("Authorization", token)
                        .build();
                Call call = client.newCall(request);

                // Asynchronous: the PUT response goes to ResponseCallback with code 0 and does not
                // hold up the image step or the finish.
                call.enqueue(new ResponseCallback(0));
            }

            Objects.toString(imageUri);
            if(imageUri!=null) {
                // 获取文件对象
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // Without a readable path, the image is written to personal_image.jpg in the cache
                // directory, so each such upload overwrites the previous cached copy.
                File file = new File(filePath != null ? filePath : getCacheDir() + "/personal_image.jpg"); // 确保你已经获得了文件的路径
                if (filePath == null) {
                    // 分区存储下选中的图片可能没有文件路径：从 Uri 读出图片，存入缓存文件再上传
                    try (Source source = Okio.source(getContentResolver().openInputStream(imageUri));
                         BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(source);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy removes the partial cache file.
                        file.delete();
                    }
                }


                // 调用上传方法
                String token = this.token;

                ChatTaskHandler helper = null;

                // Carries this page, the new nickname and code 12 into the upload's completion
                // handling.
                helper = new ChatTaskHandler(this,nameString, 12);

                // 手动创建和使用 OkHttpClient

                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                        .build();
                // 创建 RequestBody
                RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/jpeg"));

// 创建 MultipartBody，包含文件和文本数据
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), fileBody)
                        .addFormDataPart("text", "personal_image")
                        .build();

// 创建请求
                Request request = new Request.Builder()
                        .url("https://server.example:9090/image/Personal")
                        .post(requestBody)
                        .addHeader("Authorization", token) // 确保使用传入的 token
                        .build();

// 将请求加入队列开始执行
                Call call = client.newCall(request);
                // The multipart form has a file part under the file's name and a text part set to
                // personal_image. Its response goes to PrefsHelper with code 13, which wraps the
                // handler built above.
                PrefsHelper uploadCallback=new PrefsHelper(helper,13);

                call.enqueue(uploadCallback);
            }else{
                // No image to upload, so the busy state set at the start of the save is undone.
                progressBar.setVisibility(View.GONE);
                uploadingText.setVisibility(View.GONE);
                saveText.setEnabled(true);
            }


            // Only the no-image path finishes here. With an image, the page stays open with
            // progress showing after the upload is queued.
            if(imageUri==null) {
                Intent resultIntent = new Intent();
                // 直接设置结果并结束 Activity
                setResult(RESULT_OK, resultIntent);
                resultIntent.putExtra("username", nameString);




                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_personal_message_page);
        this.apiHelper = new RemoteApi();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

        // setSystemUiVisibility sets the whole value, so this replaces the flags set just above:
        // LAYOUT_STABLE is dropped and dark status-bar text is added.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        AppUtils.verifyAppIntegrity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        avatarView = findViewById(R.id.userimage);
        avatarView.setOnClickListener(this);

        PrefsHelper prefsHelper = new PrefsHelper(this);
        prefs=prefsHelper.loadPrefs();
        saveText=findViewById(R.id.save_text);
        progressBar = findViewById(R.id.upload_progress);
        uploadingText = findViewById(R.id.uploading_text);

        saveText.setOnClickListener(this);
        CustomImageButton exitButton = findViewById(R.id.usermessage_edit_back);
        exitButton.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();


        // All profile data comes from the launching intent's extras. The id field is filled in,
        // but its text is not read on save.
        token = extras.getString("token");
        final String username = extras.getString("name");
        final String userXhsId = extras.getString("id");

        imageUrl = extras.getString("image");
        ImageView avatarView=findViewById(R.id.userimage);

        // The drawable the layout already shows serves as the placeholder, so it stays until Glide
        // finishes. The image is downsampled to fit inside the view and cropped to a circle.
        Drawable placeholderDrawable = avatarView.getDrawable(); // 获取当前的 Drawable
        
        Glide.with(this)
                .load(imageUrl)
                .placeholder(placeholderDrawable)
                .apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(this.avatarView);
        nameEditText =  findViewById(R.id.name_edit_text);
        EditText idEditText =  findViewById(R.id.id_edit_text);
        nameEditText.setText(username);
        idEditText.setText(userXhsId);
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why the launcher is created in onCreate; onClick launches it when the avatar is tapped.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new PageResultHandler(this,11));


    }

}
