package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import site.zallavo.smartcamera.pages.CameraPage;
import unnamed.PoseProcessingRunnable;

/**
 * Issue 7: the three native-lib functions as CameraPage runs them: showHint (a template chosen in
 * the album) -> UpdateTemplateTask -> getTemplateData + detectAndDrawBoxFromBitmap, then a preview
 * frame -> PoseProcessingRunnable -> modelProcess -> DispatchTask mode 6 (the spoken hint).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the scaled template
public class NativeModelTest {
    private static final String MATCH = "姿势完美,不需要调整哦";
    private static final String NO_PERSON = "未检测到人像";

    /** White picture of w x h with a black upright block (a person) from x = left, a quarter wide. */
    private static Bitmap person(int w, int h, int left, boolean withBlock) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        if (withBlock) {
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            c.drawRect(left, h / 5f, left + w / 4f, h * 4 / 5f, p);
        }
        return b;
    }

    /** The NV21 preview frame the camera would give of this picture (luma rows, neutral chroma). */
    private static byte[] nv21(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        Arrays.fill(out, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = b.getPixel(x, y);
                out[y * w + x] = (byte) ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
            }
        }
        return out;
    }

    /** One frame through PoseProcessingRunnable as the preview listener starts it; the hint spoken. */
    private static String pose(CameraPage page, Bitmap frame) {
        page.lastCameraAction = null;
        new PoseProcessingRunnable(page, frame.getWidth(), frame.getHeight(), nv21(frame), page.poseModelPath).run();
        assertTrue(TestSupport.idleUntil(() -> page.lastCameraAction != null, 10000));
        return page.lastCameraAction;
    }

    private ActivityController<CameraPage> camera;

    /** Paused as on leaving the screen: the page closes its camera and ImageReaders in this NATIVE sandbox. */
    @After
    public void pauseCameraPage() {
        camera.pause();
        TestSupport.settle();
    }

    @Test
    public void templateBoxAndPoseStatusComeFromThePictures() {
        Backend.start();
        camera = Robolectric.buildActivity(CameraPage.class).setup();
        CameraPage page = camera.get();
        TestSupport.idleUntil(() -> page.overlayView.getWidth() > 0, 2000);
        int ow = page.overlayView.getWidth();
        int oh = page.overlayView.getHeight();

        // template 101 chosen (PhotoLoadTarget -> showHint): block x 60..100, y 32..128 of 160 x 160
        page.showHint(101, "template", person(160, 160, 60, true), true);
        float s = Math.min(ow, oh) / 160f;
        RectF box = page.overlayView.boxes.get(0).bounds;
        assertEquals((ow - 160 * s) / 2 + 60 * s, box.left, 2 * s + 1);
        assertEquals((oh - 160 * s) / 2 + 32 * s, box.top, 2 * s + 1);
        assertEquals(40 * s, box.width(), 2 * s + 1);
        assertEquals(96 * s, box.height(), 2 * s + 1);

        int size = page.templateBitmap.getWidth();
        assertEquals(MATCH, pose(page, page.templateBitmap));
        assertEquals(NO_PERSON, pose(page, person(size, size, 0, false)));
        // a status other than -1/-2 fetches template 101's hint for that index from the server
        String hint = pose(page, person(size, size, size / 16, true));
        assertNotEquals(MATCH, hint);
        assertNotEquals(NO_PERSON, hint);
        assertTrue(hint, Backend.requestLog().toString().contains("get-picture-columns/101"));
    }
}
