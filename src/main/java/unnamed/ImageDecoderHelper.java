package unnamed;

import android.graphics.ImageDecoder;

/**
 * Thin wrappers over ImageDecoder setters. The integers are the framework's allocator and
 * memory-policy constants.
 */
public abstract class ImageDecoderHelper {
    public static void setSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(1);
    }

    public static void setLowRamPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(0);
    }

    public static void setHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(3);
    }
}
