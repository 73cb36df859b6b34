/*
 * Seek bar that draws a RingDrawable thumb and paints the current progress number above it. Paints
 * and sizes are built once in the constructor from dp and sp values, and onDraw reuses them on
 * each frame after the standard seek bar drawing.
 */
package site.zallavo.smartcamera.custom_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import unnamed.RingDrawable;

@SuppressLint("AppCompatCustomView")
public class CustomSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    public final Paint textPaint;
    public final Rect textBounds;

    public enum Usage {
        TEMPLATE,
        FILTER
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Label
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // 12 sp is converted to pixels so the label follows both screen density and the user's
        // font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textBounds = new Rect();

        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        float border = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // Thumb
        RingDrawable thumb = new RingDrawable();
        // The 8 dp radius doubles to a 16 dp diameter, outlined by a 1 dp white stroke around the
        // accent fill.
        thumb.diameter = 2 * radius;
        thumb.borderWidth = border;
        thumb.fillPaint = new Paint();
        thumb.fillPaint.setColor(RingDrawable.accentColor);
        thumb.fillPaint.setStyle(Paint.Style.FILL);
        thumb.fillPaint.setAntiAlias(true);
        thumb.strokePaint = new Paint();
        thumb.strokePaint.setColor(Color.WHITE);
        thumb.strokePaint.setStyle(Paint.Style.STROKE);
        thumb.strokePaint.setStrokeWidth(border);
        thumb.strokePaint.setAntiAlias(true);
        this.setThumb(thumb);
        // Keeps the track drawn unbroken under the thumb instead of leaving a gap around it.
        this.setSplitTrack(false);
    }


    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();


        // Label x follows the progress fraction across the padded width: progress 25 of max 100 on
        // a 200 px track with 16 px left padding gives 16 + 0.25 × 200 = 66.
        float x = getPaddingLeft() + ((float) getProgress() / getMax()) * width;
        float y = getPaddingTop() + (float) height / 2;

        String label = String.valueOf(getProgress());
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        // The baseline is lifted 4 dp, half the text height and another 14 px above the track
        // centre so the number sits over the thumb.
        canvas.drawText(label, x, y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()) - textBounds.height() / 2f - 14, textPaint);
    }
}
