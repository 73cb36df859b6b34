/*
 * Turns a JSON reply into MyPagePhoto items for a favorites fragment and hands them to the UI
 * thread. Each element of the "content" array gives an image id and a path cut off after its first
 * ".webp", and that path is appended to the service host. A failure posts a UI task instead. In
 * both cases nothing is posted when the fragment has no activity.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class PhotoListCallback implements ObjectCallback {
    public final FavoriteFragment fragment;

    public PhotoListCallback(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure2() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TaskRunnable(this, 10));
        }
    }

    @Override
    public final void onSuccess(JSONObject result) {
        JSONArray originalImagesArray = result.optJSONArray("content");

        ArrayList<MyPagePhoto> myPagePhotos = new ArrayList<>();

        // A missing "content" array still dispatches an empty list to the UI thread.
        if (originalImagesArray != null) {
            for (int i = 0; i < originalImagesArray.length(); i++) {
                JSONObject originalImageObj = originalImagesArray.optJSONObject(i);
                //哈希表转字符串，toString
                Objects.toString(originalImageObj);

                String originPath = originalImageObj.optString("imagePath");

                String currentPath; // 用于存储提取的数据
                int webpIndex = originPath.indexOf(".webp"); // 查找 ".webp" 的位置

                // For example "/img/a.webp?v=2" has ".webp" at index 6, so the index becomes 11
                // and the kept path is "/img/a.webp"; only the first ".webp" counts.
                if (webpIndex != -1) {
                    // 如果找到 ".webp"，提取它及它前面的数据
                    webpIndex += 5; // 加上 ".webp" 的长度，使截取结果包含 ".webp"
                    currentPath = originPath.substring(0, webpIndex);
                    System.out.println("Data before and including .webp: " + currentPath);
                } else {
                    System.out.println("No .webp found in the string.");
                    // A path without ".webp" becomes the literal text "null", which is still
                    // appended to the host below.
                    currentPath = "null";
                }

                MyPagePhoto myPagePhoto = new MyPagePhoto();
                // The image id is stored in the updateTime field.
                myPagePhoto.updateTime = originalImageObj.optInt("imageId");
                myPagePhoto.path = StringUtils.concatStrings("https://api.photo-service.example", currentPath);
                myPagePhotos.add(myPagePhoto);
            }
        }

        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    new DispatchTask(this, myPagePhotos, 10));
        }
    }
}
