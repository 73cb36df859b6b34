package site.zallavo.smartcamera;

import android.media.Image;
import android.media.ImageReader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

/** ImageReader that hands out the frames a test makes (Robolectric's delivers none, and no JPEG planes). */
@Implements(ImageReader.class)
public class FrameReader extends ShadowImageReader {
    static final Queue<Image> FRAMES = new ConcurrentLinkedQueue<>();

    @Implementation
    protected Image acquireLatestImage() {
        return FRAMES.poll();
    }
}
