/*
 * Handles a failed template request for SearchAllTabFragment in two steps. Mode 0 schedules mode 1
 * after 1500 ms. Mode 1 clears the fragment's loading flag, stops the swipe refresh spinner and
 * shows a toast asking the user to check the network.
 */
package unnamed;

import android.os.Handler;

/**
 * 【网络失败处理任务】
 *
 * 作用：mode 0 延迟 1.5 秒后再派发 mode 1；其他 mode 结束刷新状态并提示检查网络
 */

public final class TemplateNetworkErrorRunnable implements Runnable {

    public final TemplateCallback owner;

    public final int mode;   // 0 延迟  其他 失败处理


    /**
     * 构造函数
     * @param owner 请求回调，持有宿主 Fragment
     * @param mode 任务类型
     */
    public TemplateNetworkErrorRunnable(TemplateCallback owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    // ============时序控制，延迟修改状态=======================
    @Override
    public void run() {

        switch (mode) {

            // =========================
            // 第一阶段：延迟触发
            // =========================
            case 0:
                // The no-argument Handler binds to the calling thread's Looper, so mode 0 must run
                // on a Looper thread such as the main thread, and the delayed step then runs there
                // too.
                new Handler().postDelayed(
                        new TemplateNetworkErrorRunnable(owner, 1),
                        1500
                );
                return;

            // =========================
            // 第二阶段：执行 UI 更新
            // =========================
            default:

                SearchAllTabFragment fragment = owner.fragment;

                fragment.loading = false;

                fragment.swipeRefresh.setRefreshing(false);

                AppUtils.showToast(
                        fragment.getContext(),
                        "请检测网络设置"
                );

                return;
        }
    }
}
