/*
 * Carries one small UI update chosen by action, with a target object and an int value whose
 * meaning depends on the action. The value can be an angle in degrees, an adapter position, an
 * animation end value, a failure reason or a sheet state. Each case casts the target to the type
 * it expects, so the caller must pair target and action to match.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.lzf.easyfloat.EasyFloat;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class UiUpdateRunnable implements Runnable
{
    public final Object target;
    public final int value;
    public final int action;

    public UiUpdateRunnable(Object target, int value, int action)
    {
        this.action = action;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                FloatCallbacks floatCallbacks = (FloatCallbacks) this.target;
                floatCallbacks.getClass();
                View floatView = EasyFloat.getFloatView("TAG_FLOAT_VIEW");
                if (floatView != null) {
                    TextView angleView = floatView.findViewById(R.id.angle_view);
                    StringBuilder sb = new StringBuilder();
                    // Shows the value with a degree sign, so 12 becomes "12°". Values from
                    // minAngle to maxAngle inclusive get the approved circle: with bounds -5 and
                    // 5, a value of 5 passes and 6 does not.
                    angleView.setText(sb.append(this.value).append("°").toString());

                    if (this.value > floatCallbacks.page.maxAngle || this.value < floatCallbacks.page.minAngle) {
                        ((ImageView) floatView.findViewById(R.id.angle_circle)).setImageResource(R.drawable.angle_circle_not_approved);
                    } else {
                        ((ImageView) floatView.findViewById(R.id.angle_circle)).setImageResource(R.drawable.angle_circle_approved);
                    }
                }
                break;

            case 1:
                ChatMessageAdapter chatMessageAdapter = (ChatMessageAdapter)this.target;
                // Skipped once chatPage is gone. The 20 ms delay matches the chat message update.
                if (chatMessageAdapter.chatPage != null) {
                    (new Handler()).postDelayed(new NotifyItemRunnable(chatMessageAdapter, this.value), 20L);
                }
                break;

            case 2:
                View view = (View)this.target;
                view.setVisibility(View.VISIBLE);

                // The view is made visible first, then a value is animated from 0 to value over
                // 300 ms, with each frame going to HeightAnimatorListener action 1.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, this.value);
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(new HeightAnimatorListener(view, 1));
                valueAnimator.start();
                break;

            case 3:
                FilterStyleAdapter filterAdapter = (FilterStyleAdapter) this.target;
                // -1 clears the selection, and the "update_border" payload asks for a partial
                // rebind of the row at value. queueEvent runs the DispatchTask on the GL render
                // thread.
                filterAdapter.selectedPosition = -1;
                filterAdapter.notifyItemChanged(this.value, "update_border");
                CameraPage page = (CameraPage) filterAdapter.context;
                page.glSurfaceView.queueEvent(new DispatchTask(page, "default", 5));
                break;

            case 4:
                ((FilterDownloadCallback) this.target).host.notifyItemChanged(this.value, "update_progress");
                break;

            case 5:
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) this.target;
                // value is passed on as the failure reason.
                callback.onFontRetrievalFailed(this.value);
                break;

            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // value must be a state that SideSheetBehavior accepts.
                sideSheetBehavior.setState(this.value);
                break;
        }

    }
}
