/*
 * Static helper that sets the given MIME type array as an EditorInfo's contentMimeTypes.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

abstract public class EditorInfoHelper {
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        editorInfo.contentMimeTypes = mimeTypes;
    }
}
