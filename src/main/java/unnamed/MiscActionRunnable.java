/*
 * Runnable that performs one small action chosen by mode, casting target to the type that action
 * needs. The actions are: report a fully drawn state, call input-method and Lottie helpers, show
 * network-failure toasts on several pages, finish the manage-works page after a deletion, collapse
 * the search history, or empty the search results. A target that does not match its mode throws
 * ClassCastException when run.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.activity.FullyDrawnReporter;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.InvalidationTracker;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.lzf.easyfloat.permission.PermissionFragment;
import com.lzf.easyfloat.utils.InputMethodUtils;

import java.io.InputStream;
import java.util.ArrayList;

import site.zallavo.smartcamera.pages.ManageMyWorkPage;
import site.zallavo.smartcamera.pages.PasswordLoginPage;

/**
 * 按 mode 分派多种操作的 Runnable
 */
public final class MiscActionRunnable implements Runnable {

    public final int mode;  // 该Runnable代表的操作动作
    public final Object target;  // 操作目标对象（类型随 mode 不同）

    public MiscActionRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((FullyDrawnReporter) this.target).fullyDrawnReported();
                return;
            case 1:
                InputMethodUtils.a((EditText) this.target);
                return;
            case 2:
                ((InvalidationTracker) this.target).getPendingRefresh();
                return;
            case 3:
                com.airbnb.lottie.utils.Utils.closeQuietly((InputStream) this.target);
                return;
            case 4:
                // LottieTask notifies its listeners itself; there is no public call for it.
                return;
            case 5:
                // Modes 5 and 6 show the same network-settings toast on the favourites page; modes
                // 8 and 9 do the same on the my-works page.
                AppUtils.showToast(((FavPageCallback) this.target).page, "请检测网络设置");
                return;
            case 6:
                AppUtils.showToast(((FavPageCallback) this.target).page, "请检测网络设置");
                return;
            case 7: {
                // 隐藏加载视图并带删除结果返回
                ManageMyWorkPage page = (ManageMyWorkPage) this.target;
                page.blockerView.setVisibility(View.GONE);
                page.deleteProgress.setVisibility(View.GONE);
                page.deleteProgressText.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("isDelete", true);
                // RESULT_OK with the isDelete extra tells the calling screen's result handler that
                // works were removed. The progress views are hidden before finishing.
                page.setResult(Activity.RESULT_OK, intent);
                page.finish();
                return;
            }
            case 8:
                AppUtils.showToast(((MyWorkPageCallback) this.target).page, "请检测网络设置");
                return;
            case 9:
                AppUtils.showToast(((MyWorkPageCallback) this.target).page, "请检测网络设置");
                return;
            case 10:
                // The toast uses the fragment's Context, reached through the PageDataCallback
                // target.
                AppUtils.showToast(((PageDataCallback) this.target).fragment.getContext(), "上传作品失败,请检测网络设置");
                return;
            case 11:
                // Here PrefsHelper.target must be the PasswordLoginPage, and it serves as the toast
                // Context.
                AppUtils.showToast((PasswordLoginPage) ((PrefsHelper) this.target).target, "登录失败，请检测网络设置");
                return;
            case 12:
                PermissionFragment.a((PermissionFragment) this.target);
                return;
            case 13:
                AppUtils.showToast(((PhoneLoginCallback) this.target).page, "登录失败，请检测网络设置");
                return;
            case 14:
                // 处理生命周期事件
                ((ProcessLifecycleOwner) this.target).getLifecycle();
                return;
            case 15:
                // 处理搜索历史项布局
                SearchHistoryLayoutListener listener = (SearchHistoryLayoutListener) this.target;
                SearchHistoryFragment fragment = listener.fragment;
                // Collapses the history to fit the fragment's layout manager.
                fragment.adapter.collapseToFit(fragment.layoutManager);
                break;
            // Any mode other than 0 to 15 lands here and empties the search results.
            default:
                // 清空搜索结果列表
                SearchResultAdapter adapter = ((SearchResultsFragment) this.target).resultsAdapter;
                adapter.items.clear();
                // Clearing first also empties the list the adapter shared until now; the new empty
                // list then belongs to the adapter alone.
                adapter.items = new ArrayList();  // 替换为新的空列表
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
