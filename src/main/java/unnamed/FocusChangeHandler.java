/*
 * Handles focus changes for two kinds of target chosen by mode. Mode 0 hides the soft keyboard on
 * every focus change, whether focus is gained or lost. Any other mode switches SearchPage between
 * its history and results fragments when the search box gains focus.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.datepicker.DateSelector;

import site.zallavo.smartcamera.pages.SearchPage;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;
    public FocusChangeHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {

                // Mode 0 requires target to be an EditText array; any other type makes this cast
                // throw ClassCastException.
                EditText[] items = (EditText[]) target;

                com.google.android.material.internal.ViewUtils.hideKeyboard(view, false);

            }
                return;
            default: {

                // Every mode other than 0 requires target to be a SearchPage.
                SearchPage page = (SearchPage) target;

                // 获得焦点且输入框为空：显示历史记录页
                if (hasFocus && TextUtils.isEmpty(page.searchEditText.getText().toString())) {
                    page.showFragment(0);
                }

                // 获得焦点且输入框有内容：显示匹配结果页；失去焦点时不切换页面
                if (hasFocus) {
                    if (!TextUtils.isEmpty(page.searchEditText.getText().toString())) {
                        page.showFragment(1);
                    }
                } else {
                    int whichtab =  page.HISTORY_TAB;
                }
            }
            return;
        }

    }
}
