/*
 * Static wrappers that set an ImageDecoder's allocator to software or hardware, or set its memory
 * policy to low RAM, each in one call.
 */
package unnamed;

import android.graphics.ImageDecoder;

public abstract class ImageDecoderHelper {
    public static void setSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void setLowRamPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static void setHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }
}
