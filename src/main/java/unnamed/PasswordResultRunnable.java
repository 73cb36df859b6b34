package unnamed;

import android.app.Activity;
import android.widget.Toast;

import site.zallavo.smartcamera.pages.ResetPasswordPage;
import site.zallavo.smartcamera.pages.SetPasswordPage;

/**
 * mode 0 expects an ActionRunnable wrapping ResetPasswordPage. Any other mode expects
 * SetPasswordPage. The wrong pair throws ClassCastException.
 */
public final class PasswordResultRunnable implements Runnable {
    public final int mode;

    public final Runnable callback;

    public final boolean success;

    public PasswordResultRunnable(Runnable callback, boolean success, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.success = success;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                Activity page = ((ResetPasswordPage)((ActionRunnable)this.callback).source);
                if(this.success) {
                    // The page is finished first. The toast still uses it as context, and 1 is
                    // Toast.LENGTH_LONG. A failure only shows a toast and leaves the page open.
                    // RESULT_OK lets ChangePasswordPage (PageResultHandler kind 3) close too.
                    page.setResult(Activity.RESULT_OK);
                    page.finish();
                    Toast.makeText(page, "设置密码成功！", Toast.LENGTH_LONG).show();
                   return;
                }
                Toast.makeText(page, "设置密码请求出现错误！", Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                Activity page = ((SetPasswordPage)((ActionRunnable)this.callback).source);
                if(this.success) {
                    page.finish();
                    Toast.makeText(page, "设置密码成功！", Toast.LENGTH_LONG).show();
                   return;
                }
                Toast.makeText(page, "设置密码请求出现错误！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
