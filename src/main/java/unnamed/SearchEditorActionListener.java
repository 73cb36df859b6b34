/*
 * Runs the page's search when the keyboard's search action fires in the input field.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import site.zallavo.smartcamera.pages.SearchPage;

/**
 * 搜索关键词事件监听器
 * 处理搜索输入框的键盘回车事件
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchPage page;

    public SearchEditorActionListener(SearchPage page) {
        this.page = page;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 判断是否为搜索动作
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 执行搜索操作
            this.page.performSearch();
            // Returning true consumes the action; other action ids return false so the default
            // handling still runs.
            return true;
        }
        // 未处理其他类型的动作
        return false;
    }
}
