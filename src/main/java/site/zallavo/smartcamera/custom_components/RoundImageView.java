/*
 * Paints its drawable as a rounded rectangle filling the whole view, using a bitmap shader scaled
 * to cover the view. The bitmap and shader are rebuilt only when the drawable reference changes.
 * The corner radius comes from a styled attribute or from setBorderRadius.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.content.res.TypedArray;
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

import unnamed.FilterThemeIds;

public class RoundImageView extends AppCompatImageView {
    public int cornerRadius = 20;
    public final Matrix shaderMatrix;
    public final Paint paint;
    public BitmapShader shader;
    public Bitmap sourceBitmap;
    public Drawable lastDrawable;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Index 0 of the attribute array is read as the radius in pixels, defaulting to 20 when
        // absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, FilterThemeIds.filterThemeIds);
        cornerRadius = ta.getDimensionPixelSize(0, 20); // 直接读取
        ta.recycle();

        shaderMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * super.onDraw is not called, so only the shader-filled rounded rect appears, and nothing is
     * drawn without a drawable.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        if (drawable != lastDrawable) { // 引用比较
            lastDrawable = drawable;
            // A non-bitmap drawable is rendered once into a new ARGB bitmap, which takes the view
            // size when the drawable reports no intrinsic size.
            sourceBitmap = (drawable instanceof BitmapDrawable)
                    ? ((BitmapDrawable) drawable).getBitmap()
                    : Bitmap.createBitmap(
                    drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth(),
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            if (!(drawable instanceof BitmapDrawable)) {
                Canvas drawCanvas = new Canvas(sourceBitmap);
                drawable.setBounds(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                drawable.draw(drawCanvas);
            }

            shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The larger ratio makes the image cover the view, and overflow is cut at the right or
            // bottom since no translation is applied. Example: a 400x100 bitmap in a 200x200 view
            // scales by 2 to 800x200, showing its left quarter.
            float scale = Math.max(
                    getWidth() * 1.0f / sourceBitmap.getWidth(),
                    getHeight() * 1.0f / sourceBitmap.getHeight()
            );
            shaderMatrix.setScale(scale, scale);
            shader.setLocalMatrix(shaderMatrix);
            paint.setShader(shader);
        }

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
    /**
     * Takes pixels; the cached shader is reused and only the redraw picks up the new radius.
     */
    public void setBorderRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }
}
