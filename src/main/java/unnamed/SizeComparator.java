/*
 * Orders camera Size values by pixel area, smallest first.
 */
package unnamed;

import android.util.Size;

import java.util.Comparator;

public final class SizeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object other) {
        Size size = (Size) obj;
        Size otherSize = (Size) other;
        // The areas are multiplied as longs so large sizes cannot overflow int. signum then
        // reduces the difference to -1, 0 or 1 before the int return. For example, 1920x1080
        // against 1280x720 gives 2073600 - 921600, so 1.
        return Long.signum((long) size.getWidth() * size.getHeight() - (long) otherSize.getWidth() * otherSize.getHeight());
    }
}
