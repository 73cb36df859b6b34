/*
 * Draws up to two guide pairs. Each pair is a start marker, an end marker and a row of rotated
 * arrows from start to end whose color fades from white to purple. Points come in through the
 * public arrays: activeIndices hides or shows each pair, and keyPoints holds each pair as x1, y1,
 * x2, y2, with the second point as the start. A success mark appears between the two points once
 * they are within 10 px of each other.
 */
package site.zallavo.smartcamera.custom_components;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import site.zallavo.smartcamera.R;

public class PoseGuideOverlayview extends View {
    /**
     * Only entries 0 and 1 are read, and -1 hides that pair.
     */
    public int[] activeIndices = new int[4];
    /**
     * Row i is {endX, endY, startX, startY}; an all-zero row counts as empty.
     */
    public int[][] keyPoints = new int[4][4];
    private final Paint redPaint = new Paint();
    private final Paint greenPaint = new Paint();
    private final Paint textPaint = new Paint();
    public int selectedPoint = -1;
    public final int[] pointOrder = {3, 2, 5, 4};
    public Drawable arrowDrawable;
    /**
     * Gap in pixels added to the arrow width when spacing arrows along the line.
     */
    public final int dashSpacing = 15;
    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    public final int startColor = Color.parseColor("#FFFFFF");
    public final int endColor = Color.parseColor("#A77FFC");

    // 资源Bitmap
    public final Bitmap startBitmap;
    public final Bitmap endBitmap;
    public final Bitmap successBitmap;
    private final Bitmap lineBitmap;

    // 缓存动效参数
    public int arrowWidth;
    public int arrowHeight;

    public PoseGuideOverlayview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 加载资源图片并转换为Bitmap
        startBitmap = toBitmap(ContextCompat.getDrawable(getContext(), R.drawable.start_point));
        endBitmap = toBitmap(ContextCompat.getDrawable(getContext(), R.drawable.end_point));
        successBitmap = toBitmap(ContextCompat.getDrawable(getContext(), R.drawable.match_success));
        lineBitmap = toBitmap(ContextCompat.getDrawable(getContext(), R.drawable.line)); // 可选

        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(8);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStrokeWidth(8);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(50);

        arrowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.arrow);
        if (arrowDrawable != null) {
            // mutate gives this view its own drawable state, so the per-arrow color filters do not
            // affect other users of the same resource.
            arrowDrawable = arrowDrawable.mutate();
            arrowWidth = arrowDrawable.getIntrinsicWidth();
            arrowHeight = arrowDrawable.getIntrinsicHeight();
        }
    }
    // 将Drawable转换为Bitmap
    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap rather than a copy. Any other drawable is
        // rendered at its intrinsic size, with 100 px used for a non-positive width or height. The
        // drawable must not be null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Each of the first two pairs is skipped when hidden, when empty, or when the arrow drawable
     * failed to load; its markers are then not drawn either.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        selectedPoint = -1;

        // 只处理前两组关键点
        for (int i = 0; i < 2; i++) {
            int pose = activeIndices[i];
            if (pose == -1) continue;

            int[] kp = keyPoints[i];
            if (kp == null || kp.length != 4 || (kp[0] == 0 && kp[1] == 0 && kp[2] == 0 && kp[3] == 0)) continue;

            float x2 = kp[2], y2 = kp[3];
            float x1 = kp[0], y1 = kp[1];
            if (arrowDrawable == null) continue;
            float dx = x1 - x2;
            float dy = y1 - y2;
            float lineLength = (float) Math.hypot(dx, dy);
            // Arrows need a line longer than one arrow. The count is how many arrow-plus-gap steps
            // fit, with a minimum of one. Example: length 300 and arrowWidth 45 give 300/60 = 5
            // arrows at 0, 60, 120, 180 and 240 px from the start, so the last one stops a step
            // short of the end marker.
            if (lineLength > arrowWidth) {
                int arrowCount = (int) (lineLength / (arrowWidth + dashSpacing));
                arrowCount = Math.max(1, arrowCount);
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));

                for (int j = 0; j < arrowCount; j++) {
                    canvas.save();
                    // Color progress runs from 0 to 1 across the arrows (0, 0.25, 0.5, 0.75, 1 for
                    // five). A single arrow would divide by zero, so its progress is forced to 0
                    // and it gets the start color.
                    float progress = (float) j / (arrowCount - 1);
                    if (arrowCount == 1) progress = 0;
                    int arrowColor = (int) colorEvaluator.evaluate(progress, startColor, endColor);
                    arrowDrawable.setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN);
                    float cx = x2 + dx * ((float) j / arrowCount);
                    float cy = y2 + dy * ((float) j / arrowCount);
                    canvas.translate(cx, cy);
                    // Each arrow is turned by the angle of the start-to-end vector from atan2, and
                    // drawn centered on its point along the line.
                    canvas.rotate(angle);
                    arrowDrawable.setBounds(-arrowWidth / 2, -arrowHeight / 2, arrowWidth / 2, arrowHeight / 2);
                    arrowDrawable.draw(canvas);
                    canvas.restore();
                }
                // Removing the filter leaves no tint on the drawable after the loop.
                arrowDrawable.clearColorFilter();

            }
            canvas.drawBitmap(startBitmap, x2 - startBitmap.getWidth() / 2f, y2 - startBitmap.getHeight() / 2f, null);
            canvas.drawBitmap(endBitmap, x1 - endBitmap.getWidth() / 2f, y1 - endBitmap.getHeight() / 2f, null);

            // 绘制成功符号（如果匹配成功）
            float gapX = (int) x1 - (int) x2;
            float gapY = (int) y1 - (int) y2;
            // Coordinates are truncated to whole pixels. A squared gap under 100 means the points
            // are less than 10 px apart, and the success mark is then centered on their midpoint.
            if (gapY * gapY + gapX * gapX < 100) {
                canvas.drawBitmap(successBitmap, (x2 + x1) / 2 - successBitmap.getWidth() / 2f, (y2 + y1) / 2 - successBitmap.getHeight() / 2f, null);
            }
        }

        int showIndex = selectedPoint;
        if (showIndex != -1) {
            int pose = pointOrder[showIndex];
        }
    }

}
