/*
 * Shows a two-column grid of template photos passed in the launching intent, lets a user with
 * stored preferences pick some and add them to favourites, and links to the photographer's and
 * model's profiles. onCreate reads the photos, image URLs, title and contact JSON from the intent,
 * resolves the token from stored preferences, and sets up a TemplatePhotoAdapter and a Glide
 * preloader. onClick switches the adapter's managing mode, submits the adapter's selection through
 * RemoteApi.addFavorites, and opens profile links in WebViewActivity. onActivityResult applies a
 * favourite change returned with request code 1001 to the matching photo.
 */
package site.zallavo.smartcamera.pages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;

import unnamed.ChatTaskHandler;
import unnamed.FixedPreloadSizeProvider;
import unnamed.UrlListPreloadProvider;
import unnamed.ListViewModel;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;
import unnamed.TemplatePhotoAdapter;

public class TemplatePage extends AppCompatActivity implements View.OnClickListener {

    /**
     * onCreate replaces it with the data extra, and the adapter is handed this same list object,
     * so edits made in onActivityResult are seen by the adapter.
     */
    public ArrayList photos = new ArrayList();
    /**
     * On confirm it is overwritten with a reversed copy of the adapter's loaded photos.
     */
    public ArrayList selectedPhotos=new ArrayList();
    public String token;
    public SharedPreferences prefs;
    public ChatTaskHandler userHelper;
    public TemplatePhotoAdapter adapter;
    /**
     * True while favourite-picking mode is on; the fav icon flips it, and it is copied into
     * adapter.editable.
     */
    public boolean isEditing;
    public JSONObject contactJson;
    public String cameristName;
    public String cameristXhsId;
    public String modelName;
    public String modelXhsId;
    public ConstraintLayout authorInfoContainer;
    public TextView cameristNameView;
    public TextView modelNameView;
    public TextView cameristLabel;
    public TextView modelLabel;
    public static final int defaultFlag= 0;
    public RecyclerView recyclerView;
    /**
     * URLs for the Glide preloader, taken from a different extra than the photos the adapter
     * binds.
     */
    public ArrayList imageUrls;
    public String tabName;

    //    开启XHS详情页面
    public final String urlPrefix="xhsdiscover://user/";

    /**
     * The fixed UserPrefs file, read only to look up userID in onCreate.
     */
    public SharedPreferences defaultPrefs;




    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_page);
        TextView label=findViewById(R.id.authorInfo);
        label.setOnClickListener(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

// 设置状态栏文本颜色为黑色
        View decor = getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so this call drops LAYOUT_STABLE from
        // the previous call and adds dark status-bar text.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // May be null, in which case the title keeps whatever text the layout gives it.
        tabName=getIntent().getStringExtra("tabName");
        imageUrls=getIntent().getStringArrayListExtra("imageUrls");
        String contacts=getIntent().getStringExtra("contact");
        authorInfoContainer=findViewById(R.id.author_info_container);
        cameristNameView=findViewById(R.id.camerist_name);
        modelNameView=findViewById(R.id.model_name);
        cameristLabel=findViewById(R.id.camerist_label);
        modelLabel=findViewById(R.id.model_label);
        // With no contact extra, the author row is hidden but keeps its space, because it is set
        // INVISIBLE rather than GONE.
        if(contacts!=null){
            try{
                // The row is made visible before parsing. If any of the four keys is missing,
                // getString throws and the catch only logs, so the row stays visible and its views
                // stay as the layout left them.
                authorInfoContainer.setVisibility(View.VISIBLE);
                contactJson=new JSONObject(contacts);
                cameristName = contactJson.getString("cameristName");
                cameristXhsId = contactJson.getString("xhsID_Camerist");
                modelName = contactJson.getString("modelName");
                modelXhsId = contactJson.getString("xhsID_Model");
                // The literal string "null" stands for no name. In that case the name and its
                // label are removed from the layout with GONE.
                if(!Objects.equals(cameristName, "null")){
                    cameristNameView.setText(cameristName);
                    cameristNameView.setVisibility(View.VISIBLE);
                    cameristLabel.setVisibility(View.VISIBLE);
                    cameristNameView.setOnClickListener(this);
                }else{
                    cameristNameView.setVisibility(View.GONE);
                    cameristLabel.setVisibility(View.GONE);
                }
                if(!Objects.equals(modelName, "null")){
                    modelNameView.setText(modelName);
                    modelNameView.setVisibility(View.VISIBLE);
                    modelLabel.setVisibility(View.VISIBLE);
                    modelNameView.setOnClickListener(this);
                }else{
                    modelNameView.setVisibility(View.GONE);
                    modelLabel.setVisibility(View.GONE);
                }
                // The whole row is hidden only when both names are the string "null".
                if(Objects.equals(cameristName, "null")&&Objects.equals(modelName, "null")){
                    authorInfoContainer.setVisibility(View.INVISIBLE);
                }


            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            authorInfoContainer.setVisibility(View.INVISIBLE);
        }

        // May be null if the launcher sent no data extra; the adapter receives whatever is stored
        // here.
        this.photos = getIntent().getParcelableArrayListExtra("data");
        boolean isRequest = getIntent().getBooleanExtra("fromMainActivity", false);
// 获取登录态
        PrefsHelper prefsHelper = new PrefsHelper(this);
        prefs = prefsHelper.loadPrefs();
        // The helper is built once, and only when the loaded preferences hold a userID.
        if (prefs != null && this.userHelper == null) {
            String userId = prefs.getString("userID",null);
            if (userId != null) {
                this.userHelper = new ChatTaskHandler(this, userId);
            }

        }



        TextView titleView = findViewById(R.id.title_message);
        if (titleView != null&&tabName!=null) {
            titleView.setText(tabName);
        }
        // 获取 ViewModel 实例
        ListViewModel viewModel = new ViewModelProvider(this).get(ListViewModel.class);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

// 设置 TextView 的最大宽度为屏幕宽度的 40%
        int maxTextViewWidth = (int) (screenWidth * 0.4);
        // Caps the title at 40% of the screen width; for example, a 1080 px wide screen gives 432
        // px.
        titleView.setMaxWidth(maxTextViewWidth);
// 获取默认的 SharedPreferences 对象
        defaultPrefs = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);

// 获取用户信息（假设以 userID 为键）
        String userId = defaultPrefs.getString("userID", null);
        // When UserPrefs holds a userID, the preferences loaded above are replaced by the per-user
        // file user_prefs_<id>, or by default_prefs when the stored id is the string "null".
        // Without a userID the earlier prefs stay.
        if (defaultPrefs.getString("userID", null) != null) {
            userId = defaultPrefs.getString("userID", null);

            // 根据用户 ID 获取相应的 SharedPreferences 对象
            if (userId != null && !userId.equals("null")) {
                prefs = getSharedPreferences("user_prefs_" + userId, Context.MODE_PRIVATE);
            } else {
                prefs = getSharedPreferences("default_prefs", Context.MODE_PRIVATE);
            }
        }
        // A missing key yields the string "null" rather than null; only when prefs itself is null
        // does token stay null.
        if (prefs != null)
            this.token = prefs.getString("token","null");


        ImageView btn_back = findViewById(R.id.btn_templatePage_back);
        btn_back.setOnClickListener(this);

        recyclerView = findViewById(R.id.template_pic_recyclerView);


        // 创建 RecyclerView 的 LayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // 创建一个适配器来设置 RecyclerView 的数据源
        TemplatePhotoAdapter photoAdapter = new TemplatePhotoAdapter();
        // The adapter starts read-only and outside managing mode; the fav icon switches both in
        // onClick.
        photoAdapter.editable = false;
        photoAdapter.managing = false;
        photoAdapter.page = this;
        photoAdapter.photos = this.photos;
        // templateKey carries the token. The fav branch may overwrite it, and confirm reads it
        // back as the request token.
        photoAdapter.templateKey = token;
        // These are fresh lists owned by the adapter. Confirm later reads the selection and loaded
        // photos from here, not from this page's fields.
        photoAdapter.selectedPhotos = new ArrayList<>();
        photoAdapter.loadedPhotos = new ArrayList<>();
        this.adapter = photoAdapter;
        this.recyclerView.setAdapter(this.adapter);
// 通知适配器更新数据源
        this.adapter.notifyDataSetChanged();
// 为 RecyclerView 添加滚动监听器
        final RequestManager glideRequestManager = Glide.with(this);

        UrlListPreloadProvider preloadProvider = new UrlListPreloadProvider(imageUrls,glideRequestManager);
        FixedPreloadSizeProvider sizeProvider = new FixedPreloadSizeProvider();

        // Preloads images for up to 7 items ahead in the scroll direction, sized by
        // FixedPreloadSizeProvider, using URLs from imageUrls.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(
                glideRequestManager,
                preloadProvider,
                sizeProvider,
                7
        );

        recyclerView.addOnScrollListener(preloader);
        // The fav icon turns picking mode on and off; confirm_button submits the picks.
        ImageView bt_fav = findViewById(R.id.fav);
        bt_fav.setOnClickListener(this);
        Button confirm_button=findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        ImageView bt_fav = findViewById(R.id.fav);
        if (view.getId() == R.id.btn_templatePage_back) {
            int numberOfSelectedImages = selectedPhotos.size();
            finish();
        } else if (view.getId() == R.id.fav) {
            // Preferences are reloaded on each tap. If they are null, LoginPage opens instead of
            // picking mode.
            PrefsHelper prefsHelper = new PrefsHelper(this);
            prefs = prefsHelper.loadPrefs();
            if(prefs!=null) {
                // a login made since onCreate: confirm_button sends this token
                this.adapter.templateKey = prefs.getString("token","null");
                // Entering the mode shows the confirm bar and hides the author row; leaving it
                // does the reverse.
                if (!isEditing) {
                    bt_fav.setImageResource(R.drawable.cancel_fav_text);
                    isEditing = true;
                    this.adapter.managing = true;
                    View confirmButtonBox = findViewById(R.id.confirm_button_box);
                    confirmButtonBox.setVisibility(View.VISIBLE);

                    authorInfoContainer.setVisibility(View.INVISIBLE);

                } else {
                    isEditing = false;
                    bt_fav.setImageResource(R.drawable.more_fav_text);
                    this.adapter.managing = false;
                    View confirmButtonBox = findViewById(R.id.confirm_button_box);
                    confirmButtonBox.setVisibility(View.INVISIBLE);
                    authorInfoContainer.setVisibility(View.VISIBLE);

                }
                // editable follows isEditing, and notifyDataSetChanged rebinds every cell so each
                // one redraws in the new mode.
                this.adapter.editable = this.isEditing;
                this.adapter.notifyDataSetChanged();
            }else{
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.confirm_button) {
            bt_fav.setImageResource(R.drawable.more_fav_text);
            this.adapter.editable =false;
            this.adapter.notifyDataSetChanged();
            // allPhotos is the adapter's own loadedPhotos list, so this reverse reorders the
            // adapter's data in place; selectedPhotos then gets a reversed copy, so [a, b, c]
            // becomes [c, b, a].
            ArrayList allPhotos=this.adapter.loadedPhotos;
            Collections.reverse(allPhotos);
            allPhotos.size();
            selectedPhotos=new ArrayList<>(allPhotos);

            selectedPhotos.size();
            TemplatePhotoAdapter adapter = this.adapter;
            String token = adapter.templateKey;
            ArrayList photos = adapter.loadedPhotos;
            // These locals shadow the page fields. The selection and the token now come from the
            // adapter, and photos is the same loadedPhotos list that was already reversed above.
            ArrayList selectedPhotos = adapter.selectedPhotos;
            int counter = selectedPhotos.size();
            // Nothing is sent when the adapter selection is empty or templateKey is null.
            if (!selectedPhotos.isEmpty() && token != null) {

                counter = photos.size();

                // This second reverse acts on the same list, so loadedPhotos goes back to its
                // first order, [c, b, a] to [a, b, c]. That order is copied into finalPhotos; when
                // this branch is skipped, the list stays reversed.
                Collections.reverse(photos);
                counter = photos.size();
                ArrayList finalPhotos = new ArrayList(photos);
                // The request gets the adapter selection. The ChatTaskHandler with code 11 gets
                // the adapter and the copied list, so later changes to loadedPhotos do not reach
                // it.
                RemoteApi.addFavorites(selectedPhotos, token, new ChatTaskHandler(adapter, finalPhotos, 11));
                selectedPhotos.size();
            }
            // Managing mode ends and the confirm bar is removed from the layout whether or not a
            // request went out.
            this.adapter.managing =false;
            View confirmButtonBox = findViewById(R.id.confirm_button_box);
            confirmButtonBox.setVisibility(View.GONE);

        } else if (view.getId() == R.id.camerist_name || view.getId() == R.id.model_name) {
            // 创建Intent跳转到WebViewActivity
            Intent intent = new Intent(TemplatePage.this, WebViewActivity.class);
            String url;
            // Builds urlPrefix plus the chosen id. A null id also concatenates to the text "null",
            // so a missing id and the string "null" both lead to the toast below.
            if(view.getId() == R.id.camerist_name){
                url=urlPrefix+cameristXhsId;
            }else{
                url=urlPrefix+modelXhsId;
            }
            if(url.equals(urlPrefix+"null")){
                Toast.makeText(TemplatePage.this, "目前暂无TA的平台联系方式！", Toast.LENGTH_SHORT).show();
            }else {
                // 将URL存入Intent
                intent.putExtra("url", url);
                // WebViewActivity sends URLs that are not http or https to an external ACTION_VIEW
                // intent, which is the path this scheme takes.
                startActivity(intent);
            }
        }
    }
    // 重写 onActivityResult 方法
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The -1 defaults mark missing ids. An id of 0, which TemplateDetailPage uses when its own
        // extra was missing, passes the check.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // 从返回的 Intent 中获取 imageId, templateId 和 newFavState
            long imageId = data.getLongExtra("imageId", -1);
            long templateId = data.getLongExtra("templateId", -1);
            boolean newFavState = data.getBooleanExtra("newFavState", false);

            // 检查 imageId 和 templateId 是否有效
            if (imageId != -1 && templateId != -1) {
                // 遍历 photos ArrayList，查找匹配的图片
                if (this.photos != null) {  // 使用 this.photos 表示类的 photos 成员变量
                    // Each element is cast to TemplatePagePhoto, so photos must hold only that
                    // type; the scan is linear in the list size.
                    for (int i = 0; i < this.photos.size(); i++) {
                        TemplatePagePhoto photo =(TemplatePagePhoto) this.photos.get(i);
                        // 匹配 updateTime 和 createTime 到 imageId 和 templateId
                        if (photo.updateTime == imageId && photo.createTime == templateId) {
                            // 更新对应的 isSelected 状态
                            photo.isSelected = newFavState;

                            // 通知适配器更新对应的 item
                            if (this.adapter != null) {
                                // Rebinds just that cell, which is enough because the adapter
                                // shares this photos list.
                                this.adapter.notifyItemChanged(i);
                            }
                            return;  // 找到并更新成功后，退出循环
                        }
                    }
                }
            }
        }
    }

}
