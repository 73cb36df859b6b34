/*
 * Routes results from several pages through one class. kind picks the branch, and target is the
 * object that branch acts on, cast to the type it expects, so a mismatched pair throws
 * ClassCastException. onActivityResult handles picker, login and permission results: it refreshes
 * photo lists, closes pages, adds picked images to a chat draft, saves login data to preferences
 * and shows a chosen avatar. The other interface methods ignore kind: they use target as a Context
 * for Lottie's cache or as a bottom-sheet drag handle.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.airbnb.lottie.network.LottieNetworkCacheProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.ChangePasswordPage;
import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.EditPersonalImagePage;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.UserMessageEditPage;

public final class PageResultHandler implements AccessibilityViewCommand, ActivityResultCallback,
InputConnectionCompat.OnCommitContentListener, LottieNetworkCacheProvider {
    /**
     * Values 1 to 6 and 9 have their own branches; any other value falls to the
     * UserMessageEditPage branch.
     */
    public final int kind;
    public final Object target;

    public PageResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override  // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object input) {
        switch (this.kind) {
            case 1: {
                MyPhotosFragment fragment = (MyPhotosFragment) this.target;
                ActivityResult activityResult = (ActivityResult) input;
                // 检查返回的结果码是否为成功
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    // 刷新图片列表
                    fragment.refreshPhotos(true);
                    fragment.updateLoginVisibility();
                }
                return;
            }
            case 2: {
                CameraPage page = (CameraPage) this.target;
                ActivityResult result = (ActivityResult) input;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 从 Activity 的 FragmentManager 中查找 Fragment
                    MyPhotosFragment fragment = (MyPhotosFragment) page.getSupportFragmentManager().findFragmentByTag("Camera_FRAGMENT_3_TAG");
                    // 找到该 Fragment 时才刷新
                    if (fragment != null) {
                        // 刷新图片列表
                        fragment.refreshPhotos(true);
                        fragment.updateLoginVisibility();
                    }
                }
                return;
            }
            case 3: {
                // 检查返回的结果码是否为 RESULT_OK
                ActivityResult result = (ActivityResult) input;
                ChangePasswordPage page = (ChangePasswordPage) this.target;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 关闭当前页面
                    page.finish();
                }
                return;
            }
            case 4: {
                ChatPage page = (ChatPage) this.target;
                ActivityResult result = (ActivityResult) input;
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // A single pick that comes back only as getData() is taken as a one-item
                    // ClipData.
                    if (data != null && page.pendingImages != null) {
                        if (data.getClipData() == null && data.getData() != null) {
                            data.setClipData(ClipData.newRawUri(null, data.getData()));
                        }
                        // 获取 ClipData 数据，如果用户选择了多张图片
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            // Each URI is resolved on its own, so one that yields no path is
                            // skipped and the rest are still added.
                            for (int i = 0; i < clipData.getItemCount(); ++i) {  // 使用索引变量 i 处理每张图片
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri selectedImageUri = item.getUri();
                                // 使用 ContentResolver 获取图片路径
                                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                                // The MediaStore DATA column gives a file path for each picked
                                // URI. No cursor, an empty one or one without that column (a
                                // document provider) gives no path, and the image is skipped.
                                Cursor cursor = page.getContentResolver().query(selectedImageUri, projection, null, null, null);
                                String imageRealPath = null;
                                if (cursor != null) {
                                    // 获取图片的实际路径
                                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    if (cursor.moveToFirst() && columnIndex >= 0) {
                                        imageRealPath = cursor.getString(columnIndex);
                                    }
                                    // Closed inside the loop so each query releases its cursor
                                    // before the next URI is queried.
                                    cursor.close();
                                }
                                if (imageRealPath == null) {
                                    continue;
                                }
                                // 将图片加入待发送的图片列表
                                File imageFile = new File(imageRealPath);
                                // The path list and the File list grow together, one entry each
                                // per resolved image, so their indexes line up.
                                page.pendingImages.add(imageRealPath);
                                page.imageFiles.add(imageFile);
                            }
                            // 更新适配器数据并显示选中的图片
                            page.messageAdapter.selectedPhotos = page.pendingImages;
                            page.imageUploadRecyclerView.setVisibility(View.VISIBLE);
                            page.imageUploadRecyclerView.setAdapter(page.imageUploadAdapter);
                            page.imageUploadAdapter.imagePaths = page.pendingImages;
                            page.imageUploadAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            }
            case 5: {
                MainPageFragment pageFragment = (MainPageFragment) this.target;
                Iterator iterator = ((Map) input).entrySet().iterator();
                // 遍历权限结果，遇到未授予的权限时停止
                while (iterator.hasNext() && (Boolean) ((Map.Entry) iterator.next()).getValue()) {}
                Handler handler = new Handler(Looper.getMainLooper());
                TaskRunnable task = new TaskRunnable(pageFragment, 23);
                // 延时 500 毫秒再执行任务
                handler.postDelayed(task, 500);
                return;
            }
            case 6: {
                EditPersonalImagePage page = (EditPersonalImagePage) this.target;
                ActivityResult result = (ActivityResult) input;
                int noResultCode = EditPersonalImagePage.NO_RESULT_CODE;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // Set to the returned URI, or to null when the intent carries none.
                        page.selectedImageUri = data.getData();
                        Glide.with(page)
                                .load(page.selectedImageUri).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(((ImageView) page.findViewById(R.id.userimage)));
                    }
                }
                // Returns the URI as the string extra "selectedImageUri" with RESULT_OK and closes
                // the page. The default case reads this same extra. A cancelled pick, or one with
                // no image, closes it with RESULT_CANCELED.
                Intent resultIntent = new Intent();
                // String.valueOf turns a null URI into the text "null", which the default branch
                // treats as no image.
                resultIntent.putExtra("selectedImageUri", String.valueOf(page.selectedImageUri));
                page.setResult(page.selectedImageUri != null ? Activity.RESULT_OK : noResultCode, resultIntent);
                page.finish();
                return;
            }
            case 9: {
                LoginPage page = (LoginPage) this.target;
                ActivityResult result = (ActivityResult) input;
                int noResultCode = LoginPage.NO_RESULT_CODE;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The login page's result is read as three extras; userMessage is treated
                        // as JSON text. A missing extra gives false or null.
                        boolean isLogin = data.getBooleanExtra("isLogin", false);
                        String userMessage = data.getStringExtra("userMessage");
                        String token = data.getStringExtra("token");
                        SharedPreferences sharedPreferences = page.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // These go to the "UserPrefs" file and are read straight back below.
                        editor.putString("token", token);
                        editor.putBoolean("isLogin", isLogin);
                        editor.putString("userMessage", userMessage);
                        editor.apply();
                        // apply() updates the in-memory copy at once, so these reads already see
                        // the values just stored, even before the disk write ends.
                        String userMessages = sharedPreferences.getString("userMessage", null);
                        String tokens = sharedPreferences.getString("token", null);
                        // 字符串转换为 JSONObject
                        JSONObject toJson = null;
                        if (userMessages != null) {
                            try {
                                // Text that is not valid JSON throws here. The RuntimeException
                                // ends the callback, so nothing below runs and the page stays
                                // open.
                                toJson = new JSONObject(userMessages);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            // optString gives an empty string when "username" is absent, and that
                            // empty string is still stored as userID.
                            String userId = toJson.optString("username");
                            editor = sharedPreferences.edit();
                            // 存储用户ID
                            editor.putString("userID", userId);
                            editor.apply();  // 使用 apply() 进行异步提交
                        }
                        // The prefs returned by PrefsHelper get their own copy of the login data,
                        // but only when those prefs exist and userMessage parsed as JSON.
                        PrefsHelper helper = new PrefsHelper(page);
                        SharedPreferences userPreferences = helper.loadPrefs();
                        SharedPreferences.Editor userEditor = null;
                        Objects.toString(userPreferences);
                        if (userPreferences != null && toJson != null) {
                            userEditor = userPreferences.edit();

                            userEditor.putBoolean("isLoggedIn", true);  // 用户已登录
                            String username = toJson.optString("username");
                            String nickname = toJson.optString("nickname");
                            userEditor.putBoolean("isLoggedIn", true);  // 用户已登录
                            // The nickname goes under "username" and the JSON username under
                            // "userID". For {"username":"u1","nickname":"Ann"} this stores
                            // username=Ann and userID=u1.
                            userEditor.putString("username", nickname);  // 存储用户昵称
                            userEditor.putString("userID", username);  // 存储用户ID
                            userEditor.putString("token", tokens);  // 存储 token
                            userEditor.apply();  // 异步应用更改
                        }
                        // The same three extras go back to the caller with RESULT_OK before the
                        // page closes.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("isLogin", isLogin);
                        resultIntent.putExtra("userMessage", userMessage);
                        resultIntent.putExtra("token", token);
                        page.setResult(Activity.RESULT_OK, resultIntent);
                        page.finish();
                    }
                }
                return;
            }
            default: {
                UserMessageEditPage page = (UserMessageEditPage) this.target;
                ActivityResult result = (ActivityResult) input;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent img = result.getData();
                    if (img != null) {
                        String userimage = img.getStringExtra("selectedImageUri");
                        // A missing extra, or the text "null" sent by kind 6 when no image was
                        // chosen, leaves the avatar as it was.
                        if (userimage != null && !userimage.equals("null")) {
                            page.imageUri = Uri.parse(userimage);
                            Objects.toString(page.imageUri);
                            // 使用 Glide 加载本地图片并应用圆形裁剪
                            Glide.with(page)
                                    .load(page.imageUri)  // 加载本地 Uri
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))  // 应用圆形裁剪
                                    .into(page.avatarView);  // 将图片设置到 ImageView
                        }
                    }
                }
            }
        }
    }

    @Override  // androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener
    public boolean onCommitContent(androidx.core.view.inputmethod.InputContentInfoCompat inputContentInfo, int flags, android.os.Bundle opts) {
        // No kind accepts committed content.
        return false;
    }

    @Override  // com.airbnb.lottie.network.LottieNetworkCacheProvider
    public File getCacheDir() {
        // Lottie's network cache goes under the target context's cache directory.
        return new File(((Context) this.target).getCacheDir(), "lottie_network_cache");
    }

    @Override  // androidx.core.view.accessibility.AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // A click on the drag handle expands or collapses its bottom sheet.
        return ((BottomSheetDragHandleView) this.target).performClick();
    }
}
