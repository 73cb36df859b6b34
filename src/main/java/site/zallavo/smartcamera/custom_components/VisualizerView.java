/*
 * A plain View whose onDraw only runs the default View drawing and adds no content.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
