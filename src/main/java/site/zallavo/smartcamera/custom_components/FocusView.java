/*
 * View that outlines focusRect in yellow with a 5 px stroke and draws nothing while it is null. No
 * method invalidates after focusRect changes, so callers that assign it must request a redraw
 * themselves.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class FocusView extends View {
    public RectF focusRect;
    public final Paint paint;
    public SeekBar seekBar;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.YELLOW); // 辅助聚焦框的颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5); // 线条宽度
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect != null) {
            canvas.drawRect(focusRect, paint);
        }
    }
}
