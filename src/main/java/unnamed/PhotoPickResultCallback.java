/*
 * Handles activity results for the my-works fragment, and mode sets their meaning. Mode 0
 * refreshes login state and reloads works after a RESULT_OK result. Other modes take up to nine
 * picked images and resolve each content URI to a file path through the _data column. When a
 * stored token exists and at least one path resolved, they upload the files and schedule a
 * follow-up task two seconds later on the main thread.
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
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.util.ArrayList;

public final class PhotoPickResultCallback implements ActivityResultCallback {

    public final int mode;
    public final MyWorksFragment owner;

    public PhotoPickResultCallback(MyWorksFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        switch (mode) {
            case 0: {
                MyWorksFragment fragment = this.owner;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    fragment.refreshLoginState();
                    fragment.loadWorks();
                }
                break;
            }
            default: {
                // Nothing happens for a cancelled pick, a result with no Intent, or a fragment
                // whose works list is null.
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                    break;
                }

                Intent data = result.getData();
                MyWorksFragment fragment = this.owner;
                if (fragment.works == null) {
                    break;
                }

                // A single pick that comes back only as getData() is taken as a one-item ClipData.
                if (data.getClipData() == null && data.getData() != null) {
                    data.setClipData(ClipData.newRawUri(null, data.getData()));
                }
                ClipData clipData = data.getClipData();
                ArrayList files = new ArrayList();
                if (clipData != null) {
                    if (data.getClipData() != null) {
                        // More than nine selections shows a toast and returns before any query or
                        // upload; picking 10 images uploads none.
                        if (data.getClipData().getItemCount() > 9) {
                            Toast.makeText(fragment.getContext(), "最多只能选择9张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        for (int i = 0; i < clipData.getItemCount(); ++i) {
                            Uri imageUri = clipData.getItemAt(i).getUri();
                            String[] projection = new String[]{"_data"};
                            String path = null;

                            Cursor cursor;
                            // A URI that cannot be queried, or a fragment with no activity, gives
                            // no path for that item. The item is skipped while the rest of the
                            // batch goes on.
                            if (fragment.getActivity() != null && (cursor = fragment.getActivity().getContentResolver().query(imageUri, projection, null, null, null)) != null) {
                                // An empty cursor, or one without the _data column, gives no path.
                                int column = cursor.getColumnIndex("_data");
                                if (cursor.moveToFirst() && column >= 0) {
                                    path = cursor.getString(column);
                                }
                                cursor.close();
                            }

                            if (path != null) {
                                files.add(new File(path));
                            }
                        }
                    }

                    // The token comes from the session's preferences; without stored prefs no
                    // upload is attempted.
                    SharedPreferences prefs = fragment.session.loadPrefs();
                    if (prefs == null) {
                        break;
                    }

                    String token = prefs.getString("token", null);
                    // A selection without any resolvable path has nothing to upload.
                    if (token == null || files.isEmpty()) {
                        break;
                    }

                    PageDataCallback callback = new PageDataCallback(fragment, 0);
                    // The upload reports its result to a mode-0 PageDataCallback on this fragment.
                    RemoteApi.uploadTemplateImages(token, files, callback);
                    Handler handler = new Handler(Looper.getMainLooper());

                    // The mode-2 ChatTask runs on the main thread 2000 ms after the upload starts,
                    // whether or not the upload has finished by then.
                    ChatTask task = new ChatTask(fragment, token, 2);
                    handler.postDelayed(task, 2000L);
                }
                break;
            }
        }
    }
}
