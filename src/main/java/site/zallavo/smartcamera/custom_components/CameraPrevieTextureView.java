package site.zallavo.smartcamera.custom_components;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;

/**
 * Advanced TextureView which
 * can draw directly on the surface
 */
@SuppressLint("ViewConstructor")
public class CameraPrevieTextureView extends TextureView {
    /**
     * Surface where the overlay is drawn
     */
    public Surface surface;
    /**
     * List of points to draw
     */
    public List<float[]> points;
    /**
     * Adjacency list to draw
     */
    public int[][] adjacencyList;
    /**
     * Is drawing enabled
     */
    public boolean shouldDraw;

    /**
     * Built with a null Context. There is no (Context, AttributeSet) constructor, so it cannot be
     * inflated from XML.
     */
    protected CameraPrevieTextureView() {
        super(null);
    }

    /**
     * Robust method to draw on a surface
     *
     * @param surface The surface
     */
    public final synchronized void drawOnSurface(Surface surface) {
        // A null surface draws nothing and throws nothing.
        if (surface == null)
            return;
        Canvas canvas = null;
        // Exceptions from locking or drawing are caught here and never reach the setters.
        try {
            // Locks the whole surface. If no canvas is returned, nothing is drawn and nothing is
            // unlocked.
            if ((canvas = surface.lockCanvas(null)) != null) {
                // Clears the last frame to transparent first, so the overlay is empty when drawing
                // is off or data is missing.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (shouldDraw && points != null && adjacencyList != null)
                    drawGraph(canvas);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Posts only a canvas that was actually locked. This runs even when drawing throws, so
            // the surface is not left locked.
            if (canvas != null)
                surface.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draw the graph on a specific canvas
     *
     * @param canvas The canvas
     */
    public final void drawGraph(Canvas canvas) {
        // Points are drawn as red 5px-radius dots. Only entries with exactly two coordinates are
        // drawn.
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        if (points != null)
            for (float[] point : points)
                if (point != null && point.length == 2)
                    canvas.drawCircle(point[0], point[1], 5, paint);
        if (adjacencyList != null)
            for (int i = 0; i < adjacencyList.length; i++)
                for (int neighbor : adjacencyList[i])
                    if (i < points.size() && neighbor < points.size()) {
                        float[] start = points.get(i), end = points.get(neighbor);
                        if (start != null && end != null)
                            canvas.drawLine(start[0], start[1], end[0], end[1], paint);
                    }
    }

    /**
     * Set if drawing should be enabled
     *
     * @param shouldDraw Enable/disable drawing
     */
    public void setShouldDraw(boolean shouldDraw) {
        // Turning drawing off does not clear the surface. The last graph stays until the next
        // draw.
        this.shouldDraw = shouldDraw;
        // Redraw now if possible
        if (this.surface != null && this.shouldDraw)
            drawOnSurface(surface);
    }

    /**
     * Set new adjacency list
     *
     * @param adjacencyList the adjacency list
     */
    public void setAdjacencyList(int[][] adjacencyList) {
        this.adjacencyList = adjacencyList;
        // Draw now if possible
        if (surface != null && shouldDraw)
            drawOnSurface(surface);
    }

    /**
     * Set new points
     *
     * @param points new points
     */
    public void setPoints(List<float[]> points) {
        // Redraws at once on the caller's thread. drawOnSurface is synchronized, so concurrent
        // calls take turns.
        this.points = points;
        // Draw now if possible
        if (surface != null && shouldDraw)
            drawOnSurface(surface);
    }

    /**
     * Completely change the surface to draw graph
     *
     * @param surface new surface
     */
    public synchronized void setSurface(Surface surface) {
        // Setting the same surface again triggers no redraw.
        if (this.surface != surface) {
            this.surface = surface;
            if (shouldDraw && this.surface != null)
                drawOnSurface(surface);
        }
    }
}
