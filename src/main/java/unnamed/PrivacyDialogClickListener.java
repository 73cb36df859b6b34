/*
 * Click listener for the privacy dialog's two buttons. Mode 0 notifies the dialog's listener, if
 * one is set, and dismisses the dialog; any other mode finishes the host activity.
 */
package unnamed;

import android.view.View;

/**
 * 对话框按钮点击事件监听器
 * 处理隐私协议对话框的"同意"和"拒绝"按钮点击事件
 */
public final class PrivacyDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final PrivacyDialogFragment dialog;

    public PrivacyDialogClickListener(PrivacyDialogFragment fragment, int mode) {
        this.mode = mode;
        this.dialog = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            // 模式0：处理"同意"按钮点击事件
            case 0:
                // 如果监听器存在，通知用户同意
                if (this.dialog.listener != null) {
                    this.dialog.listener.onAgree();  // 调用监听器的onAgree方法，通知用户同意隐私协议
                }
                // 关闭对话框
                this.dialog.dismiss();
                return;
            // 模式1：处理"拒绝"按钮点击事件
            default:
                // 关闭宿主Activity
                this.dialog.getActivity().finish();
                // The dialog is not dismissed here; finishing the host activity ends it along with
                // the activity.
                return;
        }
    }
}
