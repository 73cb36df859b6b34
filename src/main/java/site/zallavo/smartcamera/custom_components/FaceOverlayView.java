/*
 * Transparent overlay that outlines each rectangle in its face list with a green 5 px stroke,
 * redrawn whenever a new list is set.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FaceOverlayView extends View {
    public List<RectF> faces = new ArrayList<>();
    private final Paint paint = new Paint();

    public FaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    /**
     * The list is kept as passed, so it must not be null because onDraw iterates it directly;
     * postInvalidate lets this be called from any thread.
     */
    public void setFaces(List<RectF> faces) {
        this.faces = faces;
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Rectangles are drawn in this view's pixel coordinates exactly as given.
        super.onDraw(canvas);

        // 绘制人脸框
        for (RectF faceRect : faces) {
            // 根据需要绘制矩形框
            canvas.drawRect(faceRect, paint);
        }
    }
}
