/*
 * Drawable that paints a filled circle and then a stroked circle of the same radius, borderWidth +
 * diameter / 2, at the center of its bounds. Both paints must be set before drawing, and alpha and
 * color filter changes apply to both and trigger a redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class RingDrawable extends Drawable {
    public static final int accentColor;
    public Paint fillPaint;
    public Paint strokePaint;
    public float borderWidth;
    public float diameter ;

    @Override
    public final void draw(Canvas canvas) {
        float centerX = this.getBounds().centerX();
        float centerY = this.getBounds().centerY();
        // Fill is drawn first and the stroke on top, so the outline stays visible over the fill.
        canvas.drawCircle(centerX, centerY, this.borderWidth + (this.diameter / 2.0f), this.fillPaint);
        canvas.drawCircle(centerX, centerY, this.borderWidth + (this.diameter / 2.0f), this.strokePaint);
    }

    @Override
    public final int getIntrinsicHeight() {
        // Example: borderWidth 2 and diameter 20 give 2 * (2 + 10) = 24, truncated to int.
        return (int) (2 * (this.borderWidth + (this.diameter / 2.0f)));
    }

    @Override
    public final int getIntrinsicWidth() {
        return (int) (2 * (this.borderWidth + (this.diameter / 2.0f)));
    }

    @Override
    public final int getOpacity() {
        // TRANSLUCENT is reported because the paints can carry alpha.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public final void setAlpha(int alpha) {
        this.fillPaint.setAlpha(alpha);
        this.strokePaint.setAlpha(alpha);
        this.invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.fillPaint.setColorFilter(colorFilter);
        this.strokePaint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    static {
        accentColor = Color.parseColor("#FF9A6EFF");
    }
}
