/*
 * Static helpers for small arithmetic, string building and map filling, plus two methods that
 * produce ClassCastException objects.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Iterator;

public abstract class StringUtils {

    /**
     * Computes (a - b) * factor + offset; for example, a=5, b=2, factor=0.5, offset=1 gives 2.5.
     */
    public static float lerp(float a, float b, float factor, float offset) {
        return ((a - b) * factor) + offset;
    }

    /**
     * Advances the iterator by one element and returns a new ClassCastException rather than
     * throwing it. An exhausted iterator throws NoSuchElementException, and a null element throws
     * NullPointerException from getClass.
     */
    public static ClassCastException castFailure(Iterator it) {
        it.next().getClass();
        return new ClassCastException();
    }

    public static String concatInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }
    
    public static String appendExceptionLabel(RecyclerView rv, StringBuilder sb) {
        // Appends the view, adapter, layout manager and context, after a leading space, to sb in
        // place, then returns the whole builder's text.
        sb.append(" " + rv + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }

    public static String concatLong(String prefix, long value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * value1 is boxed under key1 and value2 under key2. If the keys are equal, only value2 remains.
     */
    public static void putPair(int value1, HashMap map, String key1, int value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /**
     * Throws ClassCastException for any non-null argument and does nothing for null.
     */
    public static void throwIfNotNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }
    
    public static String concatStrings(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }
}
