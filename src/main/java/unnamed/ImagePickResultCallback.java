/*
 * Handles two activity results for a works fragment, selected by kind. With kind 0, a RESULT_OK
 * result refreshes the login state and then reloads the works. Any other kind treats the result as
 * a gallery pick: it resolves each chosen content URI to a file path through MediaStore, uploads
 * the files with the stored token, and schedules a refresh task on the main thread. This path
 * reads the fragment's photos list, attached activity and session preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.util.ArrayList;

public final class ImagePickResultCallback implements ActivityResultCallback {
    public final int kind;
    public final FindIdeaWorksFragment owner;

    public ImagePickResultCallback(FindIdeaWorksFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        switch (this.kind) {
            case 0:
                FindIdeaWorksFragment fragment = this.owner;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    fragment.refreshLoginState();
                    fragment.loadWorks();
                }

                break;
            default:
                // 获取返回结果
                Intent data;
                fragment = this.owner;
                // A cancelled pick, a missing result intent or a null photos list ends the
                // callback with no effect.
                if (activityResult.getResultCode() == Activity.RESULT_OK &&
                        activityResult.getData() != null &&
                        fragment.photos != null &&
                        (data = activityResult.getData()) != null) {
                    // A single pick that comes back only as getData() is taken as a one-item
                    // ClipData.
                    if (data.getClipData() == null && data.getData() != null) {
                        data.setClipData(ClipData.newRawUri(null, data.getData()));
                    }
                    ClipData clipData = data.getClipData();

                    ArrayList<java.io.File> resultPathList = new ArrayList<>();
                    // Without ClipData or data, nothing is uploaded and no refresh is scheduled.
                    if (clipData != null) {

                        if (data.getClipData() != null) {
                            int count = data.getClipData().getItemCount();
                            // The limit is checked before any path is resolved, so choosing 10
                            // images shows the toast and returns without uploading any of them.
                            if (count > 9) {
                                // 最多只能选9张图片
                                Toast.makeText(fragment.getContext(), "最多只能选择9张图片", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //多选照片
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                String realPath = null;

                                Uri uri = clipData.getItemAt(i).getUri();
                                // Only the DATA column is requested, and its value is read below
                                // as the item's file path.
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor cursor = null;
                                // With no attached activity no query is made, so the item gets no
                                // path and is skipped.
                                if (fragment.getActivity() != null) {
                                    cursor = fragment.getActivity()
                                            .getContentResolver()
                                            .query(uri, proj, null, null, null);
                                }
                                if (cursor != null) {
                                    // An empty cursor, or one without the DATA column, gives no
                                    // path.
                                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    if (cursor.moveToFirst() && columnIndex >= 0) {
                                        realPath = cursor.getString(columnIndex);
                                    }
                                    // The cursor is closed after the path is read or found to be
                                    // missing.
                                    cursor.close();
                                }

                                // Items with no resolvable path are dropped quietly, so the list
                                // can be shorter than the selection, or even empty; an empty list
                                // is not uploaded.
                                if (realPath != null) {
                                    File file = new File(realPath);
                                    resultPathList.add(file);
                                }

                            }
                        }
                        // 上传图片
                        SharedPreferences prefs = fragment.session.loadPrefs();
                        // With no preferences or no stored token, the resolved files are dropped
                        // with no upload and no refresh.
                        if (prefs != null) {
                            String token = prefs.getString("token", null);

                            if (token != null && !resultPathList.isEmpty()) {
                                FragmentCallback callback = new FragmentCallback(fragment, 0);
                                RemoteApi.uploadTemplateImages(token, resultPathList, callback);
                                // 2 秒后刷新
                                Handler handler = new Handler(Looper.getMainLooper());
                                Runnable refreshRunnable = new ChatTask(fragment, token, 1);

                                // The 2000 ms delay is counted from this point, when the upload
                                // call has been made; the refresh task is given the same token.
                                handler.postDelayed(refreshRunnable, 2000);
                            }
                        }

                    }
                }
        }
    }
}
