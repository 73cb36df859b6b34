/*
 * Drives CameraPage end to end in Robolectric against Backend, feeding in by hand what a device
 * would supply: capture results carrying faces, YUV preview frames, rotation-vector sensor events
 * and microphone audio. The template tests cover the template image and its box, faces moving and
 * locking the live box, pose hints from frames, the tilt meter, and closing a template and picking
 * a favourite instead. The voice and scene tests cover the streamed chat reply, error events,
 * cancelling a call and rescans. open builds each page and records its controller in OPENED, which
 * pauseOpenedPages pauses after every test. The input helpers idle the main looper or wait
 * afterwards so the page's results can be asserted.
 */
package site.zallavo.smartcamera;

import static site.zallavo.smartcamera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import com.lzf.easyfloat.EasyFloat;

import backend.Backend;
import site.zallavo.smartcamera.custom_components.FaceOverlayView;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import unnamed.AngleAdjusterDialogFragment;
import unnamed.ChatTaskHandler;
import unnamed.DownloadCallback;
import unnamed.ImageAvailableListener;

/** CameraPage with a template (U24-U27) and the voice assistant / scene recommendations (U28, U29). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TemplateGuidanceTest.JpegEncoder.class)
public class TemplateGuidanceTest {
    /**
     * Passed with imageId 101 as the imageUri extra when open is asked for a template; the page
     * must load it and show exactly one box.
     */
    static final String TEMPLATE = "https://images.example/templates/1/101.webp";

    /** The platform's NV21 -> JPEG encoder (native, absent here): grey JPEG of the luma plane. */
    @Implements(YuvImage.class)
    public static class JpegEncoder {
        /**
         * The YuvImage being shadowed; its width, height and YUV bytes are the only inputs to the
         * encode.
         */
        @RealObject
        YuvImage real;

        /**
         * Uses only the first w*h bytes of the YUV data, the Y plane, so the JPEG is greyscale;
         * rect is not read and the whole image is encoded.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
            int w = real.getWidth(), h = real.getHeight();
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -56 reads as luma
                // 200.
                int l = real.getYuvData()[i] & 0xff;
                // An opaque pixel with the luma in red, green and blue: luma 200 gives 0xffc8c8c8.
                px[i] = 0xff000000 | l << 16 | l << 8 | l;
            }
            // Returns whatever Bitmap.compress returns, so a failed encode shows up as false.
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    // ---- U24 .. U27 ----

    @Test
    public void templateFromExtrasIsShownWithItsBox() {
        CameraPage page = open(true);
        assertEquals(View.VISIBLE, page.templateImage.getVisibility());
        RectF box = page.overlayView.boxes.get(0).bounds;
        assertTrue(box.width() > 0 && box.height() > 0 && box.width() < page.overlayView.getWidth());
        // The page keeps the long extra 101 set by open as its imageId.
        assertEquals(101, page.imageId);
    }

    @Test
    public void facesMoveTheLiveBoxAndLockWhenAligned() throws Exception {
        CameraPage page = open(true);
        lock(page);
        assertTrue(page.overlayView.locked);
        assertEquals("构图完美，可以开始调整姿势", bubble(page));
        assertTrue(page.aiSwitchOn);
    }

    @Test
    public void framesAfterTheLockGivePoseArrowsAndTheTemplatesHint() throws Exception {
        CameraPage page = open(true);
        lock(page);
        ImageAvailableListener frames = new ImageAvailableListener(page);
        // Thirty frames in a row, each placing the person's left edge at column 30 of the portrait
        // picture.
        for (int i = 0; i < 30; i++) {
            frame(frames, 30); // person right of the template's: native status 0 "move left"
        }
        // E22 column "0" of image 101 in the stand-in's templates.json
        waitFor(() -> "请把头稍微抬高".equals(bubble(page)), 15000);
        assertEquals("请把头稍微抬高", bubble(page));
        // Checks only that entries 0 and 2 of the first key-point row differ.
        int[] arrow = page.poseOverlay.keyPoints[0];
        assertNotEquals(arrow[0], arrow[2]);
    }

    @Test
    public void levelMeterJudgesTheTiltAgainstTheBounds() {
        CameraPage page = open(false);
        // the Xiaohui logo shows the AI-help float
        EasyFloat.getFloatView("TAG_FLOAT_VIEW").findViewById(R.id.xiaohui_logo).performClick();
        assertEquals(View.VISIBLE, EasyFloat.getFloatView("TAG_AI_HELP").getVisibility());
        EasyFloat.getFloatView("TAG_AI_HELP").findViewById(R.id.switch_angle).performClick();
        // A 120° turn about x is 30° past upright, and the read-out shows 29°; with the default
        // bounds this tilt is not approved.
        tilt(page, 120, 1);
        assertEquals("29°", ((TextView) page.findViewById(R.id.angle_view)).getText().toString());
        assertFalse(approved(page));
        // 90° is upright, so the angle circle must switch to the approved drawable; the timestamp
        // rises from 1 to 2 s.
        tilt(page, 90, 2);
        assertTrue(approved(page));

        // tapping the read-out opens the bounds dialog
        page.findViewById(R.id.angle_view).performClick();
        // Idling lets the dialog's fragment transaction commit, so the fragment can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AngleAdjusterDialogFragment dialog = (AngleAdjusterDialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag("AngleAdjusterDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.min_angle_edit)).setText("-40°");
        ((EditText) dialog.getView().findViewById(R.id.max_angle_edit)).setText("40°");
        // Confirm applies the typed bounds, written with the degree sign just as the read-out
        // shows them.
        dialog.getView().findViewById(R.id.angle_confirm_btn).performClick();
        // The same 120° tilt that failed before now falls inside -40..40, so it must be approved.
        tilt(page, 120, 3);
        assertTrue(approved(page));
    }

    @Test
    public void guidanceStaysOffWithoutATemplate() throws Exception {
        CameraPage page = open(false);
        // In lock, with a template, this same switch click leaves aiEnabled true; here, without a
        // template, it leaves it false.
        EasyFloat.getFloatView("TAG_AI_HELP").findViewById(R.id.switch_ai).performClick();
        assertFalse(page.aiEnabled);
        // With guidance off, a face in the capture result must add no box to the overlay.
        face(page, new RectF(100, 100, 200, 250));
        assertTrue(page.overlayView.boxes.isEmpty());
    }

    @Test
    public void closingTheTemplateClearsTheOverlayAndAFavouriteFromTheStripReplacesIt() throws Exception {
        // The favourite below is added for the logged-in test user, so the strip has something to
        // show.
        TestSupport.logIn();
        // image 102 of template 1 is the user's favourite
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url("http://api.example:9090/favorites/add")
                .header("Authorization", Backend.tokenFor(Backend.TEST_USER_ID, 3600))
                .post(RequestBody.create("[{\"imagePath\":\"/templates/1/102.webp\",\"templateId\":1}]",
                        MediaType.get("application/json"))).build()).execute()) {
            assertEquals(200, r.code());
        }
        CameraPage page = open(true);
        // Closing must drop the boxes, hide the template and pose overlays and release
        // templateBitmap.
        page.findViewById(R.id.close_btn).performClick();
        assertTrue(page.overlayView.boxes.isEmpty());
        assertEquals(View.GONE, page.templateImage.getVisibility());
        assertEquals(View.GONE, page.poseOverlay.getVisibility());
        assertNull(page.templateBitmap);

        // mode tab 我的: the favourites strip; its first photo becomes the template
        ((com.google.android.material.tabs.TabLayout) page.cameraFragment.rootView.findViewById(R.id.tabLayout)).getTabAt(2).select();
        androidx.recyclerview.widget.RecyclerView strip = ((unnamed.MyPhotosFragment) page.modeFragments[2]).recyclerView;
        assertTrue(waitFor(() -> strip.getAdapter().getItemCount() > 0, 10000));
        // A RecyclerView binds no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without this.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitFor(() -> page.templateBitmap != null, 10000));
        // 102 is the favourite added above, so clicking the strip's first photo made it the
        // template.
        assertEquals(102, page.imageId);
        assertEquals(View.VISIBLE, page.poseOverlay.getVisibility());
    }

    // ---- U28, U29 ----

    @Test
    public void recordedPressGetsTheStreamedReplyInTheBubble() throws Exception {
        CameraPage page = open(false);
        // 32000 bytes of 16-bit tone at amplitude 8000, then a frame once the float is shown.
        speak(page, 32000, 8000);
        // Both encodings must be filled before the expected reply can be asked for.
        assertTrue(waitFor(() -> page.audioBase64 != null && page.lastFrameBase64 != null, 10000));
        // Sends the same audio and frame to the chat service directly to learn what text the page
        // should show.
        String reply = chatReply(page.audioBase64, page.lastFrameBase64);
        assertTrue(reply.length() > 4);
        assertTrue(waitFor(() -> reply.equals(bubble(page)), 15000));
        // One press must produce both a chat call and a scene recommendation.
        assertTrue(Backend.requestLog().contains("POST https://203.0.113.10:5006/chat_v5"));
        assertTrue(Backend.requestLog().contains("POST https://203.0.113.10:5002/recommend_scene"));
    }

    @Test
    public void rescanFillsTheStripWithTheStandInsPicks() throws Exception {
        CameraPage page = open(false);
        // The rescan click, then one frame with the person at column 10, whose picks must fill the
        // favourites strip.
        page.findViewById(R.id.rescan_box).performClick();
        frame(new ImageAvailableListener(page), 10);
        assertTrue(waitFor(() -> !page.favoriteFragment.items.isEmpty(), 15000));
        // Posts the saved frame file to recommend_scene directly; the strip must list each
        // returned image_url prefixed with the image host, in the same order.
        JSONArray picks = new JSONObject(post("http://203.0.113.10:5002/recommend_scene", new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("image", "f.jpg",
                        RequestBody.create(new java.io.File(page.lastImagePath), MediaType.get("image/jpeg"))).build()))
                .getJSONArray("recommended_images");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < picks.length(); i++) {
            expected.add("https://images.example" + picks.getJSONObject(i).getString("image_url"));
        }
        List<String> shown = new ArrayList<>();
        for (Object p : page.favoriteFragment.items) {
            shown.add(((MyPagePhoto) p).path);
        }
        assertEquals(expected, shown);
        // the frame was sent upright at its portrait size, with the person's block where it was
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(page.lastImagePath);
        // frame builds a 64x48 landscape image, so 48x64 means it was rotated to portrait before
        // sending.
        assertEquals(48, sent.getWidth());
        assertEquals(64, sent.getHeight());
        // The person spans columns 10..23 and rows 16..55, so (16,36) is inside it (luma 200,
        // above 150) and (36,36) is background (luma 50, below 100).
        assertTrue((sent.getPixel(16, 36) & 0xff) > 150 && (sent.getPixel(36, 36) & 0xff) < 100);

        // a second rescan: the strip shows that answer's picks only
        long scans = scans();
        page.findViewById(R.id.rescan_box).performClick();
        frame(new ImageAvailableListener(page), 10);
        // Waits for a new scan in the log and for the button to show its rescan label again.
        assertTrue(waitFor(() -> scans() > scans && "重新识别".equals(page.rescan_btn_message.getText().toString()), 15000));
        shadowOf(Looper.getMainLooper()).idle();
        // The count equals the first answer's, so the second answer's picks replaced the strip
        // instead of being appended.
        assertEquals(expected.size(), page.favoriteFragment.items.size());
    }

    @Test
    public void recommendReplyRescansTheNextFrame() throws Exception {
        CameraPage page = open(false);
        speak(page, 32000, 0); // silence with a frame: the stand-in answers function_used "recommend"
        // The reply sets rescanRequested; the frame fed next must clear it and start a scan.
        assertTrue(waitFor(() -> page.rescanRequested, 15000));
        // Log size before the frame, so only requests made after it are searched.
        int before = Backend.requestLog().size();
        frame(new ImageAvailableListener(page), 10);
        assertTrue(waitFor(() -> !page.rescanRequested && Backend.requestLog().subList(before, Backend.requestLog().size()).stream()
                .anyMatch(l -> l.contains("/recommend_scene")), 15000));
    }

    @Test
    public void pressWithATemplateShowsTheToastAndSendsNothing() throws Exception {
        CameraPage page = open(true);
        // Chat calls logged before the press; the count must not change.
        int before = chatCalls();
        speak(page, 32000, 8000);
        assertEquals("使用模板时无法使用语言助手，关闭模板后重试吧~", ShadowToast.getTextOfLatestToast());
        // waitFor on a never-true condition serves as a 1 s pause, giving any background work time
        // to start a call before the checks.
        waitFor(() -> false, 1000);
        // No recorder is left: the press recorded nothing.
        assertNull(page.audioRecorder.recorder);
        assertEquals(before, chatCalls());
    }

    @Test
    public void streamErrorEventShowsItsMessage() throws Exception {
        CameraPage page = open(false);
        speak(page, 64, 8000); // 2 ms of audio, under 100 base64 characters: the stand-in answers with an error event
        // The toast must carry the error event's message text.
        assertTrue(waitFor(() -> "invalid input".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void aNewPressCancelsTheRunningCallAndItsTypingStops() throws Exception {
        CameraPage page = open(false);
        // Runs a real chat call and reads its response first, so a finished call and its response
        // are at hand for ChatTaskHandler below.
        okhttp3.Call call = new OkHttpClient().newCall(new Request.Builder().url("http://203.0.113.10:5006/chat_v5")
                .post(RequestBody.create(new JSONObject().put("base64_image", "")
                        .put("base64_audio", java.util.Base64.getEncoder().encodeToString(new byte[32000])).toString(),
                        MediaType.get("application/json"))).build());
        okhttp3.Response response = call.execute();
        page.apiClient.call = call; // the running voice call, as ImageUploadTask leaves it
        View button = page.cameraFragment.rootView.findViewById(R.id.audio_button);
        // Down, 600 ms of main-looper time, then up: a long press that must cancel
        // page.apiClient.call.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(call.isCanceled());
        // Delivers the cancelled call's response to a fresh ChatTaskHandler; none of its text may
        // reach voiceText.
        new ChatTaskHandler(page.apiClient, new DownloadCallback(page, new boolean[1], new boolean[1]), 10).onResponse(call, response);
        waitFor(() -> false, 1000);
        assertEquals("", page.voiceText.toString());
    }

    // ---- helpers ----

    /** The pages a test opened: paused after it, as on leaving the screen, so their ImageReaders close in this sandbox. */
    static final List<ActivityController<CameraPage>> OPENED = new ArrayList<>();

    @After
    public void pauseOpenedPages() {
        // Pauses every page that open built, then empties the list so the next test starts with
        // none.
        OPENED.forEach(ActivityController::pause);
        OPENED.clear();
        TestSupport.settle();
    }

    static CameraPage open(boolean template) {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Audio permission only; camera permission is left out and the tests feed frames directly.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO); // no camera: the test hands in frames
        // Adds a rotation-vector sensor for the page to register with; tilt sends its events to
        // this sensor.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Intent intent = new Intent(app, CameraPage.class);
        if (template) {
            // imageId goes in as a long, 101L.
            intent.putExtra("imageId", 101L).putExtra("imageUri", TEMPLATE);
        }
        ActivityController<CameraPage> controller = Robolectric.buildActivity(CameraPage.class, intent).setup();
        // Recorded before the wait below, so the page is paused even if the template never loads.
        OPENED.add(controller);
        CameraPage page = controller.get();
        // With a template, waits up to 15 s for the drawable and exactly one box, and throws if
        // either is missing.
        if (template && !waitFor(() -> page.templateImage.getDrawable() != null && page.overlayView.boxes.size() == 1, 15000)) {
            throw new AssertionError("template not loaded");
        }
        return page;
    }

    /** AI help on, a face far right of the template box moves the live box, then an aligned one locks. */
    static void lock(CameraPage page) throws Exception {
        // Toggles guidance; with a template this click must leave aiEnabled true.
        EasyFloat.getFloatView("TAG_AI_HELP").findViewById(R.id.switch_ai).performClick();
        assertTrue(page.aiEnabled);
        // A copy, so later changes to the overlay's boxes cannot move the target.
        RectF target = new RectF(page.overlayView.boxes.get(0).bounds);
        RectF away = new RectF(target);
        // The away face is the template box shifted 120 px right.
        away.offset(120, 0);
        face(page, away);
        // boxes[1] is the live face box and must follow the face's centre to within 1 px, without
        // locking.
        assertEquals(away.centerX(), page.overlayView.boxes.get(1).bounds.centerX(), 1);
        assertFalse(page.overlayView.locked);
        face(page, target);
        // A face on the template box must lock it, shown by the locked bubble text within 5 s.
        assertTrue(waitFor(() -> "构图完美，可以开始调整姿势".equals(bubble(page)), 5000));
    }

    static void face(CameraPage page, RectF r) throws Exception {
        // A session is built only on the first face; later calls reuse it and the previewRunning
        // flag.
        if (page.captureSession == null) {
            page.captureSession = session();
            page.previewRunning = true;
        }
        // Bounds are truncated to ints; the score is 90.
        Face face = new Face.Builder().setBounds(new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom)).setScore(90).build();
        // The request is passed as null; the result carries exposure, sensitivity, AE
        // compensation, AF state and the single face.
        page.captureCallback.onCaptureCompleted(page.captureSession, null, TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_EXPOSURE_TIME, 10_000_000L).set(CaptureResult.SENSOR_SENSITIVITY, 100)
                .set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, 0).set(CaptureResult.CONTROL_AF_STATE, 0)
                .set(CaptureResult.STATISTICS_FACES, new Face[]{face}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CameraCaptureSession session() throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Registers camera "0" with default characteristics so openCamera below can open it.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Handler main = new Handler(Looper.getMainLooper());
        CameraDevice[] device = new CameraDevice[1];
        CameraCaptureSession[] session = new CameraCaptureSession[1];
        // Callbacks run on the main looper, so the idle after each call delivers the device and
        // then the session.
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override public void onOpened(CameraDevice d) { device[0] = d; }
            @Override public void onDisconnected(CameraDevice d) { }
            @Override public void onError(CameraDevice d, int e) { }
        }, main);
        shadowOf(Looper.getMainLooper()).idle();
        // An 8x8 YUV reader only gives the session an output surface.
        ImageReader reader = ImageReader.newInstance(8, 8, ImageFormat.YUV_420_888, 1);
        device[0].createCaptureSession(Collections.singletonList(reader.getSurface()),
                new CameraCaptureSession.StateCallback() {
                    @Override public void onConfigured(CameraCaptureSession s) { session[0] = s; }
                    @Override public void onConfigureFailed(CameraCaptureSession s) { }
                }, main);
        shadowOf(Looper.getMainLooper()).idle();
        // Closed once the session is configured; callers need only the session.
        reader.close();
        return session[0];
    }

    /**
     * One 64x48 landscape YUV frame to the app's ImageAvailableListener: grey 50 with a bright
     * 14x40 "person" whose left edge is personX in the portrait (48x64) picture it rotates into.
     */
    static void frame(ImageAvailableListener listener, int personX) {
        int w = 64, h = 48;
        byte[] y = new byte[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // Maps landscape (r, c) into the portrait picture with px = h-1-r and py = c, a
                // 90° clockwise turn: r = 0, c = 0 lands at px 47, py 0.
                int px = h - 1 - r, py = c;
                // Luma 200 where px lies in [personX, personX+14) and py in [16, 56), else 50:
                // personX 10 lights columns 10..23.
                y[r * w + c] = (byte) (px >= personX && px < personX + 14 && py >= 16 && py < 56 ? 200 : 50);
            }
        }
        // Each chroma plane is w*h/4 bytes, all 128 (neutral), and the same array serves as both U
        // and V.
        byte[] uv = new byte[w * h / 4];
        Arrays.fill(uv, (byte) 128);
        // The image is queued on FrameReader.FRAMES rather than in the reader; the queue emptying
        // marks that it was taken.
        FrameReader.FRAMES.add(new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            // Y plane with row stride w, chroma planes with row stride w/2, all with pixel stride
            // 1.
            @Override public Plane[] getPlanes() { return new Plane[]{plane(y, w), plane(uv, w / 2), plane(uv, w / 2)}; }
            @Override public void close() { }
        });
        // A real reader is passed only as the onImageAvailable argument; the frame itself comes
        // from FRAMES.
        ImageReader reader = ImageReader.newInstance(w, h, ImageFormat.YUV_420_888, 2);
        listener.onImageAvailable(reader);
        // Up to 5 s for the queued frame to be taken.
        waitFor(FrameReader.FRAMES::isEmpty, 5000);
        // closed as the app closes its readers; a reader left to the finalizer is closed through FrameReader too
        reader.close();
    }

    /**
     * Each getBuffer call wraps the array afresh, so every reader starts at position 0.
     */
    static Image.Plane plane(byte[] data, int rowStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
        };
    }

    /** Rotation vector of a phone turned by deg about its x axis (90 = upright), at t seconds. */
    static void tilt(CameraPage page, double deg, long t) {
        SensorManager manager = page.getSystemService(SensorManager.class);
        // A rotation vector holds axis·sin(θ/2) followed by cos(θ/2); turning about x alone leaves
        // only the first and fourth values non-zero, e.g. 90° gives about 0.707 for both.
        double half = Math.toRadians(deg) / 2;
        // The timestamp is t seconds in nanoseconds; callers pass rising t.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[]{(float) Math.sin(half), 0, 0, (float) Math.cos(half), 0})
                .setTimestamp(t * 1_000_000_000L).build());
        // Idling delivers the listener's main-looper updates before the read-out is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean approved(CameraPage page) {
        ImageView circle = page.findViewById(R.id.angle_circle);
        // Compares pixels with the approved drawable; both must be BitmapDrawables, or the casts
        // throw.
        return ((android.graphics.drawable.BitmapDrawable) circle.getDrawable()).getBitmap().sameAs(
                ((android.graphics.drawable.BitmapDrawable) page.getDrawable(R.drawable.angle_circle_approved)).getBitmap());
    }

    /** A long press on CameraFragment's audio_button while the microphone gives `bytes` of a tone, then a frame. */
    static void speak(CameraPage page, int bytes, int amplitude) throws Exception {
        // Bytes still to deliver, held in an array so the anonymous source can count it down.
        int[] left = {bytes};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                try {
                    // Each read takes 5 ms, so the recording spans real time instead of ending at
                    // once.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Rounded down to even so no 16-bit sample is split: len 4095 with plenty left
                // gives 4094; once left is 0, reads return 0.
                int n = Math.min(len, left[0]) & ~1;
                for (int i = 0; i < n; i += 2) {
                    // A sine tone of the given amplitude, stored little-endian with the low byte
                    // first; amplitude 0 gives silence.
                    short s = (short) (amplitude * Math.sin(i / 8.0));
                    b[off + i] = (byte) s;
                    b[off + i + 1] = (byte) (s >> 8);
                }
                left[0] -= n;
                return n;
            }
        });
        View button = page.cameraFragment.rootView.findViewById(R.id.audio_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 600 ms of main-looper time after the down event makes it a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Stops waiting once every byte has been read or the page has dropped its recorder.
        waitFor(() -> left[0] == 0 || page.audioRecorder.recorder == null, 3000);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 0, 0, 0));
        // A frame is fed only if the page shows its float within 3 s.
        if (waitFor(() -> page.floatShown, 3000)) {
            frame(new ImageAvailableListener(page), 10);
        }
    }

    /** The text the chat stand-in streams for this audio and frame. */
    static String chatReply(String audio, String image) throws Exception {
        String body = post("http://203.0.113.10:5006/chat_v5", RequestBody.create(new JSONObject()
                .put("base64_image", image).put("base64_audio", audio).toString(), MediaType.get("application/json")));
        StringBuilder text = new StringBuilder();
        // Reads the event-stream body: each line starting "data: {" is JSON whose text_delta
        // values are joined in order; all other lines are skipped.
        for (String line : body.split("\n")) {
            if (line.startsWith("data: {")) {
                // substring(6) drops the six-character "data: " prefix.
                text.append(new JSONObject(line.substring(6)).optString("text_delta"));
            }
        }
        return text.toString();
    }

    static String post(String url, RequestBody body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // The body is read in full before try-with-resources closes the response.
            return r.body().string();
        }
    }

    static long scans() {
        // Counts request-log lines naming /recommend_scene.
        return Backend.requestLog().stream().filter(l -> l.contains("/recommend_scene")).count();
    }

    static int chatCalls() {
        int n = 0;
        for (String line : Backend.requestLog()) {
            // Counts request-log lines naming /chat_v5.
            n += line.contains("/chat_v5") ? 1 : 0;
        }
        return n;
    }

    static String bubble(CameraPage page) {
        return ((TextView) page.findViewById(R.id.tv_xiaohui_voice_content)).getText().toString();
    }

    /** The page's face overlay is drawn before any face is set; set faces show as outlined boxes. */
    @Test
    public void faceOverlayDrawsBeforeAnyFaceAndThenOutlinesTheFaces() {
        CameraPage page = open(false);
        View screen = page.getWindow().getDecorView();
        // Draws the whole window once before any face is set; the test only needs this draw to
        // finish without throwing.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        FaceOverlayView overlay = (FaceOverlayView) page.faceOverlay;
        overlay.setFaces(Collections.singletonList(new RectF(10, 10, 60, 60)));
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // (10,35) sits on the left edge of the face rectangle, drawn green; (35,35) lies inside it
        // and stays fully transparent (0).
        assertEquals(Color.GREEN, drawn.getPixel(10, 35));
        assertEquals(0, drawn.getPixel(35, 35));
    }
}
