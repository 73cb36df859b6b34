/*
 * Sends a captured image file through the owner's camera page. Mode 0 makes a single uploadImages
 * call with false. Any other mode calls uploadImages with true, then posts the page's last frame
 * and audio as base64 JSON to a chat endpoint with an event-stream Accept header. The response
 * goes to a ChatTaskHandler that feeds a DownloadCallback, and the call is stored in the page's
 * RemoteApi call field.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.pages.CameraPage;

public final class ImageUploadTask implements Runnable {

    public final int mode;
    public final ImageAvailableListener owner;
    public final File file;


    public ImageUploadTask(ImageAvailableListener owner,
                           File file,
                           int mode) {
        this.mode = mode;
        this.owner = owner;
        this.file = file;
    }


    @Override
    public final void run() {
        ImageAvailableListener owner = this.owner;
        int mode = this.mode;
        File imageFile = this.file;
        // mode 0 only uploads the image; any other mode also streams image and audio to the chat service
        switch (mode) {
            case 0:
                owner.camera.uploadImages(imageFile, false);
                break;
            default:
                CameraPage camera = owner.camera;
                // Both strings are read before uploadImages runs, so the payload holds the values
                // from that moment even if the call changes these fields.
                String imageBase64 = camera.lastFrameBase64;
                String audioBase64 = camera.audioBase64;
                // One-element arrays act as mutable flags shared with DownloadCallback; both start
                // false.
                final boolean[] streamStarted = new boolean[]{false};
                final boolean[] streamFinished = new boolean[]{false};
                camera.uploadImages(imageFile, true);
                RemoteApi apiClient = camera.apiClient;
                DownloadCallback replyCallback = new DownloadCallback(camera, streamStarted, streamFinished);
                JSONObject payload = new JSONObject();
                try {
                    payload.put("base64_image", imageBase64);
                    payload.put("base64_audio", audioBase64);
                } catch (JSONException e) {
                    // A JSONException is rethrown unchecked, which ends this run before any
                    // request is sent.
                    throw new RuntimeException(e);
                }
                // A new client is built on each run: 60 s to connect, 120 s per read or write, and
                // a call timeout of 0, which in OkHttp means no limit on the whole streamed
                // response.
                OkHttpClient client =
                        new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).
                                writeTimeout(120L, TimeUnit.SECONDS).
                                readTimeout(120L, TimeUnit.SECONDS).
                                callTimeout(0L, TimeUnit.SECONDS).
                                build();
                RequestBody body = RequestBody.create(payload.toString(), MediaType.parse("application/json"));
                apiClient.call = client.newCall(new Request.Builder().
                        url("https://203.0.113.10:5006/chat_v5").post(body).
                        addHeader("Accept", "text/event-stream").
                        build());
                // enqueue runs the request asynchronously, and ChatTaskHandler in mode 10 receives
                // the result along with the RemoteApi and reply callback.
                apiClient.call.enqueue(new ChatTaskHandler(apiClient, replyCallback, 10));
                break;
        }
    }

}
