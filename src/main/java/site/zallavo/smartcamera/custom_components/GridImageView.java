/*
 * Image view that draws rule-of-thirds guidelines over its image in translucent white, switched on
 * or off by setShowGuidelines, which redraws at once.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class GridImageView extends androidx.appcompat.widget.AppCompatImageView {
    public final Paint gridPaint;
    public boolean showGuidelines = true;

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridPaint = new Paint();
        // Alpha 100 of 255 keeps the lines faint over the picture.
        gridPaint.setColor(Color.argb(100, 255, 255, 255)); // 半透明白色
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showGuidelines) {
            int width = getWidth();
            int height = getHeight();

            // 绘制参考线
            canvas.drawLine(0, height / 3, width, height / 3, gridPaint);
            // Positions use integer division, multiplying before dividing: a 1001 px tall view
            // gets lines at 1001 / 3 = 333 and 2002 / 3 = 667, rather than 666.
            canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, gridPaint);
            canvas.drawLine(width / 3, 0, width / 3, height, gridPaint);
            canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, gridPaint);
        }
    }

    public void setShowGuidelines(boolean showGuidelines) {
        this.showGuidelines = showGuidelines;
        invalidate(); // 重新绘制
    }
}
