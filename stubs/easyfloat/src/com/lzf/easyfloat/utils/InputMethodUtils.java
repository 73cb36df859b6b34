// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helper. Only the one member an app file calls (MiscActionRunnable case 1, a merged
 * library branch that no app code posts) exists; its name is kept as that caller writes it.
 */
public final class InputMethodUtils {

    private InputMethodUtils() {
    }

    /** Focuses the edit text and opens the soft keyboard for it. */
    public static void a(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
