/*
 * Drives CameraPage's camera2 path under Robolectric. Two fake cameras are registered ("0" back,
 * "1" front), and the page is started from the intent IndexPage launches. The tests then cover
 * preview start, pinch zoom, tap metering, exposure, camera switching, permission refusal, the
 * shutter and the self-timer. shoot feeds a JPEG through jpegReader into the test ContentProvider
 * MediaProvider and decodes the saved file. CountingSession.captures is static and never reset, so
 * tests compare it against a value read before they act.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.IndexPage;
import site.zallavo.smartcamera.pages.MyPage;
import unnamed.CameraCaptureCallback;

/** Issue 12: CameraPage preview, manual controls and taking a photo (U21, U22). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.CountingSession.class)
public class CameraTest {

    /** Counts the still captures that the app asks of its session. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class CountingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Shared by every test in the JVM, so only differences from a value read beforehand are
         * meaningful.
         */
        static int captures;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            // Only requests that carry JPEG_ORIENTATION are counted as still captures; other
            // single requests pass uncounted. Every request is still forwarded to the Robolectric
            // shadow.
            captures += request.get(CaptureRequest.JPEG_ORIENTATION) != null ? 1 : 0;
            return super.capture(request, callback, handler);
        }
    }

    /**
     * 4000x3000 active array. Zoom crops and metering boxes are checked against it.
     */
    static final Rect ACTIVE = new Rect(0, 0, 4000, 3000);

    /**
     * The maximum digital zoom of 4 is the upper clamp checked by zoomStaysWithinOneAndMax. The AE
     * range -12..12 gives the exposure slider its 0..24 span.
     */
    static CameraCharacteristics camera(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        int[][] sizes = {{1440, 1080}, {640, 480}, {1920, 1080}};
        // Each size appears once per format, so entry i * 2 + f holds size i in format f. For
        // example, 640x480 JPEG sits at index 3.
        StreamConfiguration[] configs = new StreamConfiguration[sizes.length * 2];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[sizes.length * 2];
        for (int i = 0; i < sizes.length; i++) {
            for (int f = 0; f < 2; f++) {
                int format = f == 0 ? 0x22 : 0x21; // IMPLEMENTATION_DEFINED, BLOB (JPEG)
                configs[i * 2 + f] = new StreamConfiguration(format, sizes[i][0], sizes[i][1], false);
                // 33333333 ns is a minimum frame duration of about 1/30 s for every size and
                // format.
                durations[i * 2 + f] = new StreamConfigurationDuration(format, sizes[i][0], sizes[i][1], 33333333L);
            }
        }
        // Only the regular configurations and their durations are filled in; stall durations are
        // empty, and every other optional table is null.
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(configs, durations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, false));
        return c;
    }

    /** Two cameras, camera permission as given, IndexPage's start into CameraPage, GL surface created. */
    static CameraPage startCameraPage(boolean cameraAllowed) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraAllowed) {
            // Camera permission is granted or denied at application level before any activity
            // starts, so the page sees it on its first check.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        CameraManager manager = app.getSystemService(CameraManager.class);
        // Camera "0" is the back camera and the one the preview is expected to open first; "1" is
        // the target of the switch button.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        // IndexPage is only set up so it starts its next activity; CameraPage is then built from
        // that very intent, extras included.
        Robolectric.buildActivity(IndexPage.class).setup();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand the started intent out.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        CameraPage page = Robolectric.buildActivity(CameraPage.class, next[0]).setup().get();
        // the GL thread does not run under Robolectric: create the renderer's surface as it would
        page.previewRenderer.onSurfaceCreated(null, null);
        return page;
    }

    /**
     * Builds one event with a pointer for each point, with ids 0..n-1 and the same down and event
     * time. Precision is set to 1 and the source flags to 0.
     */
    static void touch(View v, int action, float[][] points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on the preview's line y=200 move from x0,x1 to toX0,toX1. */
    static void pinch(View v, float x0, float x1, float toX0, float toX1) {
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, MotionEvent.ACTION_DOWN, new float[][]{{x0, 200}});
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, new float[][]{{x0, 200}, {x1, 200}});
        // Ten linearly spaced moves. In pinch(v, 0, 200, -100, 300), step 5 puts the fingers at
        // -50 and 250, a span of 300 out of the final 400.
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, new float[][]{{x0 + (toX0 - x0) * i / 10, 200}, {x1 + (toX1 - x1) * i / 10, 200}});
        }
        touch(v, MotionEvent.ACTION_POINTER_UP | second, new float[][]{{toX0, 200}, {toX1, 200}});
        touch(v, MotionEvent.ACTION_UP, new float[][]{{toX0, 200}});
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void previewRunsAndControlsChangeTheRequest() {
        CameraPage page = startCameraPage(true);
        assertTrue(TestSupport.idleUntil(() -> page.previewRunning, 5000));
        assertEquals("0", page.cameraDevice.getId());
        assertNotNull(page.captureSession);

        // pinch out to twice the span: zoom > 1 cropped from the active array
        View preview = page.glSurfaceView;
        // The span grows from 200 to 400, so the zoom must rise above 1 without passing the
        // maximum of 4, and the crop must be narrower than 4000.
        pinch(preview, 0, 200, -100, 300);
        Rect crop = page.requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        assertTrue(page.currentZoom > 1f && page.currentZoom <= 4f);
        assertTrue(crop.width() < ACTIVE.width());

        // tap: AF and AE regions
        touch(preview, MotionEvent.ACTION_DOWN, new float[][]{{160, 200}});
        touch(preview, MotionEvent.ACTION_UP, new float[][]{{160, 200}});
        MeteringRectangle[] af = page.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);
        MeteringRectangle[] ae = page.requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
        assertEquals(1, af.length);
        // A tap sets exactly one AF region, and the AE region is the same rectangle.
        assertEquals(af[0], ae[0]);
        // a tap near the preview's lower right: the metering box, 10% of the crop, lies inside the crop
        touch(preview, MotionEvent.ACTION_DOWN, new float[][]{{300, 400}});
        touch(preview, MotionEvent.ACTION_UP, new float[][]{{300, 400}});
        Rect metering = page.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
        // The box is a tenth of the crop's size on each side, within 1 pixel of rounding.
        assertEquals(crop.width() / 10, metering.width(), 1);
        assertEquals(crop.height() / 10, metering.height(), 1);
        assertTrue(crop.contains(metering));

        // exposure slider: progress 20 of 0..24 is +8
        ((SeekBar) page.exposureSeekBar).setProgress(20);
        assertEquals(Integer.valueOf(8), page.requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));

        // switch: the front camera opens and previews
        page.findViewById(R.id.camera_switch_btn).performClick();
        // Waits for the switch to close camera "0", open "1" and restart the preview.
        assertTrue(TestSupport.idleUntil(() -> page.cameraDevice != null && "1".equals(page.cameraDevice.getId())
                && page.previewRunning, 5000));
    }

    @Test
    public void zoomStaysWithinOneAndMax() {
        CameraPage page = startCameraPage(true);
        assertTrue(TestSupport.idleUntil(() -> page.previewRunning, 5000));
        // a pinch-out to 11 times the span, then back in
        pinch(page.glSurfaceView, 0, 200, -1000, 1200);
        assertEquals(4f, page.currentZoom, 0.001f);
        pinch(page.glSurfaceView, -1000, 1200, 0, 200);
        assertEquals(1f, page.currentZoom, 0.001f);
    }

    @Test
    public void cameraRefusedLeavesPreviewClosed() {
        // With a rationale due for RECORD_AUDIO, refusal makes the page show the explanation
        // dialog checked at the end.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        CameraPage page = startCameraPage(false);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        // Answers the page's request code 200 with two -1 results; -1 is PERMISSION_DENIED.
        page.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{-1, -1});
        // The condition never holds, so this only lets 300 of looper time pass; the result is
        // ignored on purpose.
        TestSupport.idleUntil(() -> false, 300);
        assertNull(page.cameraDevice);
        assertFalse(page.previewRunning);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message must be exactly the page's recording-permission explanation string.
        assertEquals("语音助手需要录音权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** A test-made JPEG frame as the camera's jpegReader would hand it over. */
    static final class JpegFrame extends Image {
        final byte[] jpeg;
        final int width;
        final int height;
        boolean closed;

        JpegFrame(byte[] jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { closed = true; }
        @Override public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
            }};
        }
    }

    /** MediaStore stand-in: rows in a list, each row's bytes in a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Row i is exposed as id i + 1, and its bytes live in the cache file media_<id>.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // The returned id is the new list size, so the first insert yields .../1, backed by
            // media_1.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME});
            // Newest rows first. The selection text is ignored: with args present, only rows whose
            // display name equals args[0] match; with null args, all rows are listed.
            for (int i = rows.size() - 1; i >= 0; i--) {
                String name = rows.get(i).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                if (args == null || args[0].equals(name)) {
                    c.addRow(new Object[]{i + 1, name});
                }
            }
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (mode.startsWith("rw")) {
                return null; // Robolectric's wrapped descriptor has no FileDescriptor for ExifInterface
            }
            // Every other mode opens the cache file for that id, so bytes the app writes here are
            // the ones shoot decodes.
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        File file(long id) {
            return new File(getContext().getCacheDir(), "media_" + id);
        }
    }

    /** Presses the shutter, completes the capture and hands jpegReader's listener the frame; returns the saved photo. */
    static Bitmap shoot(CameraPage page, MediaProvider media, Bitmap frame) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss small enough for the colour check in
        // shutterSavesPhotoAndCountsIt.
        frame.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Rows already present, so the new photo is the row at index before.
        int before = media.rows.size();
        page.cameraFragment.cameraButton.performClick();
        // The capture completion is delivered by hand with empty result metadata, since no camera
        // hardware calls back under Robolectric.
        new CameraCaptureCallback(page, 1).onCaptureCompleted(page.captureSession,
                page.requestBuilder.build(), new TotalCaptureResult(new CameraMetadataNative(), 0));
        JpegFrame image = new JpegFrame(jpeg.toByteArray(), frame.getWidth(), frame.getHeight());
        // The queue is cleared first so only this test's frame is there.
        FrameReader.FRAMES.clear();
        FrameReader.FRAMES.add(image);
        android.view.Surface surface = page.jpegReader.getSurface();
        // Locking and posting an empty canvas on jpegReader's surface signals a new image to the
        // reader's listener.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        // The frame's close() marks the app as finished with it. That happens only after the save
        // path ran, so the row check that follows is not racing it.
        assertTrue(TestSupport.idleUntil(() -> image.closed, 10000));
        assertEquals(before + 1, media.rows.size());
        ContentValues row = media.rows.get(before);
        // SmartCamera_IMG_ followed by an 8-digit date, a 6-digit time, an optional _n suffix and
        // .jpg.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("SmartCamera_IMG_\\d{8}_\\d{6}(_\\d+)?\\.jpg"));
        assertEquals("DCIM/Camera", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The row at index before has id before + 1, hence the file media_(before + 1).
        return BitmapFactory.decodeFile(media.file(before + 1).getPath());
    }

    @Test
    public void shutterSavesPhotoAndCountsIt() {
        TestSupport.logIn();
        CameraPage page = startCameraPage(true);
        assertTrue(TestSupport.idleUntil(() -> page.previewRunning, 5000));
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Grey 0x80 in every channel. The check below reads the lowest byte, blue, with a
        // tolerance of 3 for JPEG rounding.
        frame.eraseColor(0xFF808080);
        Bitmap photo = shoot(page, Robolectric.setupContentProvider(MediaProvider.class, "media"), frame);
        assertEquals(8, photo.getWidth());
        assertEquals(0x80, photo.getPixel(4, 3) & 0xFF, 3); // no filter chosen: the frame as shot
        // My page counts the shot
        page.tabLayout.getTabAt(2).select();
        // Selecting the third tab starts MyPage for a result; that intent is used to build the
        // page the test inspects.
        MyPage myPage = Robolectric.buildActivity(MyPage.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        View profile = myPage.getSupportFragmentManager().findFragmentByTag("content_fra").getView();
        // The profile's album text must report exactly one photo taken.
        assertEquals("您已拍下了 1 张照片", ((TextView) profile.findViewById(R.id.album_text)).getText().toString());
    }

    @Test
    public void selfTimerCountsDownOnceThenShoots() {
        CameraPage page = startCameraPage(true);
        assertTrue(TestSupport.idleUntil(() -> page.previewRunning, 5000));
        TextView timer = page.cameraFragment.rootView.findViewById(R.id.timer_button);
        timer.performClick();
        // One click moves the timer from off to 3 s.
        assertEquals("3s", timer.getText().toString());
        int before = CountingSession.captures;
        page.cameraFragment.cameraButton.performClick();
        assertTrue(page.countingDown);
        // While countingDown is set, a press must neither start a second countdown nor capture, so
        // the count stays at before.
        page.cameraFragment.cameraButton.performClick(); // a second press starts no second countdown
        assertEquals(before, CountingSession.captures);
        assertTrue(TestSupport.waitFor(() -> !page.countingDown, 10000));
        // Another 300 of waiting, so the countdown's final UI update has run before the text is
        // checked.
        TestSupport.waitFor(() -> false, 300);
        assertEquals("0", page.timeText.getText().toString());
        assertEquals(View.GONE, page.timeText.getVisibility());
        // Exactly one capture after the countdown, despite the two presses.
        assertEquals(before + 1, CountingSession.captures);

        // 10 s, then off: the shutter shoots at once
        timer.performClick();
        // Two more clicks step from 3 s through 10 s to off, which shows the off label.
        timer.performClick();
        assertEquals("延时关", timer.getText().toString());
        page.cameraFragment.cameraButton.performClick();
        // With the timer off, the press captures at once, with no countdown to wait for.
        assertEquals(before + 2, CountingSession.captures);
    }
}
