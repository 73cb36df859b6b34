/*
 * Image view that paints its drawable into a rounded rectangle scaled to cover the view, with an
 * optional stroked border on top. Each onDraw turns the drawable into a bitmap, wraps it in a
 * clamped shader scaled by a matrix, fills the rounded rectangle, then strokes the border from the
 * current width and color fields.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FilterRoundImageView extends AppCompatImageView {

    /**
     * Corner radius in pixels, shared by the image fill and the border so both curves match.
     */
    final public int cornerRadius = 30;
    public int borderWidth = 0;
    public int borderColor = 0;

    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint;
    public final Paint borderPaint;
    public BitmapShader shader;

    public FilterRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With no drawable nothing at all is drawn, not even the default image view output.
        if (getDrawable() == null)
            return;
        final Drawable drawable = getDrawable();
        final Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables that are not bitmaps are rendered into a new ARGB bitmap; a non-positive
            // intrinsic size, as color drawables report, falls back to the view's own size.
            int intrinsicWidth = (drawable.getIntrinsicWidth() <= 0) ? getWidth() : drawable.getIntrinsicWidth();
            int intrinsicHeight = (drawable.getIntrinsicHeight() <= 0) ? getHeight() : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(tmpCanvas);
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;

        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            // The larger ratio makes the image cover the view: a 100×200 bitmap in a 300×300 view
            // scales by max(3, 1.5) = 3, spanning 300×600 from the top-left, so the excess at the
            // bottom is cut off.
            scale = Math.max(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
        }
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        imagePaint.setShader(shader);

        final RectF rounded = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rounded, cornerRadius, cornerRadius, imagePaint);

        if (borderWidth > 0) {
            // Inset by half the stroke so the whole stroke stays inside the view; width 4 gives
            // edges from 2 to the size minus 2.
            final RectF border = new RectF(
                    borderWidth / 2f, borderWidth / 2f,
                    getWidth() - borderWidth / 2f, getHeight() - borderWidth / 2f
            );
            // Width and color are applied here because the constructor set the paint from the
            // still-zero defaults.
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawRoundRect(border, cornerRadius, cornerRadius, borderPaint);
        }

    }
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }
}
