/*
 * Draws a template box and a live face box over the camera preview, judges how well they line up,
 * and reports the result as a zoom ratio and as hint text. Callers push boxes through updateBoxes
 * or setBoxes, and each push runs checkAlignment. checkAlignment starts a 500 ms snap animation
 * once the face center is within 30 px of the template center and the two areas differ by less
 * than 52%, and it passes a size ratio to the zoom callback. The public flags animating, locked
 * and stable gate both the checks and the drawing. onDraw also picks a direction or size hint on
 * each frame and posts it to the hint listener's page on the UI thread.
 */
package site.zallavo.smartcamera.custom_components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

import unnamed.ZoomCallback;
import unnamed.BoundedBitmap;
import unnamed.CameraVoiceTask;
import unnamed.FloatCallbacks;
import unnamed.FloatWindowListener;
import unnamed.OverlayAnimatorListener;
import unnamed.RectAnimatorListener;
import unnamed.StringUtils;

public class OverlayView extends View {
    /**
     * Read by position: index 0 is the template box and index 1 the face box. updateBoxes only
     * fills index 1 once index 0 exists.
     */
    public List<BoundedBitmap> boxes = new ArrayList<>();
    /**
     * Both uses cast this to FloatCallbacks and run a CameraVoiceTask on its page's UI thread, so
     * any listener set here must be a FloatCallbacks.
     */
    public FloatWindowListener hintListener;
    /**
     * When true, onDraw skips the face box (unless animating), the dashed guide line and the hint.
     */
    public boolean stable = false;

    /**
     * A fresh animator is built in checkAlignment for each match.
     */
    public ValueAnimator animator;
    /**
     * While set, checkAlignment returns at once and onDraw draws the face box at animRect instead
     * of its own bounds.
     */
    public boolean animating = false;
    /**
     * checkAlignment seeds this with the face bounds, so the first animated frame draws the face
     * where it already is.
     */
    public final RectF animRect;

    /**
     * While true, updateBoxes and setBoxes do not run checkAlignment. updateBoxes clears it when
     * the face drifts past 50 px or past a 0.6 area difference.
     */
    public boolean locked = false;
    public ValueAnimator pulseAnimator;
    /**
     * Opacity of the check icon from 0 to 1, turned into a 0 to 255 paint alpha in onDraw.
     */
    public float overlayAlpha = 0f;
    /**
     * Multiplier on half the template box's shorter side that sets the check icon's width.
     */
    public float overlayScale = 0.5f;
    public boolean iconVisible = false;
    /**
     * Stays null if the drawable can't be loaded, and onDraw then skips the icon.
     */
    public Bitmap checkBitmap;
    /**
     * Must be a CameraPage, because checkAlignment casts it to one.
     */
    public ZoomCallback zoomCallback;
    /**
     * When false, onDraw draws nothing at all.
     */
    public boolean launched = true;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stable = false;
        animating = false;
        locked = false;
        animRect = new RectF();
        overlayAlpha = 0f;
        overlayScale = 0.5f;
        iconVisible = false;
        // A View may otherwise skip onDraw, and this view paints everything in onDraw.
        setWillNotDraw(false);
        Drawable lockDrawable = ContextCompat.getDrawable(getContext(), R.drawable.face_detector_disable_icon);
        if (lockDrawable != null) {
            Bitmap lockBitmap = Bitmap.createBitmap(
                    lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas lockCanvas = new Canvas(lockBitmap);
            lockDrawable.setBounds(0, 0, lockCanvas.getWidth(), lockCanvas.getHeight());
            lockDrawable.draw(lockCanvas);
        }
        // The check mark is rendered once at its intrinsic size into an ARGB bitmap, so onDraw can
        // stretch it into any square with drawBitmap.
        Drawable checkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.check_face_mark);
        if (checkDrawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(
                    checkDrawable.getIntrinsicWidth(),
                    checkDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            checkDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            checkDrawable.draw(canvas);
            this.checkBitmap = bitmap;
        }
    }

    /**
     * Compares the template box with the face box and starts the snap animation on a match, then
     * computes a zoom ratio whether or not they matched. It does nothing with fewer than two
     * boxes, while animating or while locked. Example: a 200x200 template (area 40000) and a
     * 180x180 face (area 32400) with centers 20 px apart give an areaDiff of 0.19 and a distance
     * of 20, both under the limits, so the animation starts.
     */
    public final void checkAlignment() {
        if (boxes.size() < 2||animating||locked)return;
            BoundedBitmap templateBox = boxes.get(0); // 第一个元素
            BoundedBitmap faceBox = boxes.get(1);  // 第二个元素
            RectF templateRect = templateBox.bounds;
            RectF faceRect = faceBox.bounds;
            float templateCenterX = templateRect.centerX();
            float templateCenterY = templateRect.centerY();
            float faceCenterX = faceRect.centerX();
            float faceCenterY = faceRect.centerY();
            // Straight-line distance in view pixels between the two box centers.
            float distance = (float) Math.sqrt(Math.pow(templateCenterX - faceCenterX, 2) + Math.pow(templateCenterY - faceCenterY, 2));
            float templateArea = templateRect.width() * templateRect.height();
            float faceArea = faceRect.width() * faceRect.height();
            // Measured relative to the template, so 0.52 lets the face area be anywhere from 48%
            // to 152% of the template's.
            float areaDiff = Math.abs(templateArea - faceArea) / templateArea;
            float maxAreaDiff =0.52f;
            if (distance < 30 && areaDiff < maxAreaDiff) {
                if (!animating) {
                    animating = true;
                    animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setDuration(500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animRect.set(faceRect);
                    animator.addUpdateListener(new RectAnimatorListener(this, faceRect, templateRect));
                    animator.addListener(new OverlayAnimatorListener(this));
                    animator.start();
                }
            }
            // 计算相机放大比例
            float zoomFactor = (float) (
                    faceArea > templateArea
                            ? Math.sqrt(templateArea / faceArea)
                            : Math.sqrt(templateArea / faceArea)
            );
            float scaledFaceArea = faceArea * zoomFactor * zoomFactor;
            float scaledAreaDiff = Math.abs(templateArea - scaledFaceArea) / templateArea;
            // The ratio is the square root of template area over face area, the linear scale that
            // would make the face box as large as the template: a 100x100 face against a 200x200
            // template gives 2.
            if (zoomCallback != null) {
                // The cast throws ClassCastException for any other callback type. The page's
                // smart_change_zoom view is hidden and the ratio is stored in its zoomFactor
                // field.
                CameraPage cameraFragment = (CameraPage) zoomCallback;
                cameraFragment.findViewById(R.id.smart_change_zoom).setVisibility(View.GONE);
                cameraFragment.zoomFactor = zoomFactor;
            }
        }


    /**
     * Gates the bitmap scaling in onDraw. A null rect fails. Before layout (zero view size), each
     * side may be at most 4096 px. After layout, each side may be at most three times the view's,
     * and the area at most 4096x4096. Example: on a 1080x1920 view, 3000x2000 passes (3000 ≤ 3240,
     * 2000 ≤ 5760, 6,000,000 ≤ 16,777,216), while 3300x100 fails on width.
     */
    public final boolean isSizeValid(RectF bounds) {
        if (bounds == null) return false;
        // 检查宽度和高度是否超过视图大小
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            // 视图尚未初始化，使用绝对大小检查
            return bounds.width() <= 4096 && bounds.height() <= 4096;
        }
        // 检查1: 宽度和高度不能超过视图大小的3倍
        boolean widthOk = bounds.width() <= viewWidth*3;
        boolean heightOk = bounds.height() <= viewHeight*3;
        // 检查2: 面积不能超过4096x4096像素
        long area = (long) (bounds.width() * bounds.height());
        boolean areaOk = area <= 4096L * 4096L;
        float scaleX = bounds.width();
        float scaleY = bounds.height();
        // 返回综合结果
        return widthOk && heightOk && areaOk;
    }

    /**
     * Clears the stable, locked and icon flags and stops a running pulse animation. The boxes, the
     * animating flag and the snap animator are left as they are.
     */
    public final void resetState() {
        stable = false;
        locked = false;
        iconVisible = false;
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Puts a non-null template in slot 0 and a non-null face in slot 1, unlocks on drift, reruns
     * alignment when free and redraws. A face that arrives while the list is empty is dropped,
     * since it is only appended once a template sits at index 0.
     */
    public final void updateBoxes(BoundedBitmap templateBox , BoundedBitmap faceBox) {
        if (boxes == null) boxes = new ArrayList<>();
        if (templateBox != null) {
            if (boxes.size() >= 1) {
                boxes.set(0, templateBox); // 替换第一个元素
            } else {
                boxes.add(templateBox); // 添加第一个元素
            }
        }
        if (faceBox != null) {
                if (boxes.size() >= 2) {
                    // 封锁逻辑
                    if(locked){
                        BoundedBitmap storedTemplateBox = boxes.get(0); // 第一个元素
                        RectF templateRect = storedTemplateBox.bounds;
                        RectF faceRect = faceBox.bounds;
                        float templateCenterX = templateRect.centerX();
                        float templateCenterY = templateRect.centerY();
                        float faceCenterX = faceRect.centerX();
                        float faceCenterY = faceRect.centerY();
                        float distance = (float) Math.sqrt(Math.pow(templateCenterX - faceCenterX, 2) + Math.pow(templateCenterY - faceCenterY, 2));
                        float templateArea = templateRect.width() * templateRect.height();
                        float faceArea = faceBox.bounds.width()*faceBox.bounds.height();
                        float areaDiff = Math.abs(templateArea - faceArea) / templateArea;
                        if(distance>50||areaDiff>0.6f){
                            locked = false;
                            stable = false;
                            iconVisible = false;
                            if (pulseAnimator != null && pulseAnimator.isRunning()) {
                                pulseAnimator.cancel();
                            }
                            // A fixed release hint goes to the listener through the same UI-thread
                            // task that onDraw uses.
                            if (hintListener != null) {
                                ((FloatCallbacks) hintListener).page.runOnUiThread(
                                        new CameraVoiceTask((FloatCallbacks) hintListener,
                                                "已解除吸附，请重新对齐", 0)
                                );
                            }
                        }
                    }
                    boxes.set(1, faceBox); // 替换第二个元素
                } else if (boxes.size() == 1) {
                    boxes.add(faceBox); // 添加第二个元素
                }
            }
        // This runs after the lock check, so a face that has just broken the lock is measured
        // again at once.
        if (!locked && !animating) {
            checkAlignment();
        }
        invalidate();
    }

    /**
     * Paints in three layers: the template box, then the face box, then the guide line with its
     * hint. Each box falls back to an outline. The outline is red when the rect fails isSizeValid,
     * and green when there is no bitmap or scaling runs out of memory.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!launched)return;
        Paint textPaint = new Paint();
        textPaint.setColor(0xFF0000FF);
        textPaint.setTextSize(40);
        Paint linePaint = new Paint();
        // The dashed white style is only for the guide line, which is itself drawn only when not
        // stable.
        if (!stable) {
            linePaint.setColor(0xFFFFFFFF);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4);
            linePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        }
        if (!boxes.isEmpty()) {
            BoundedBitmap box = boxes.get(0);
            Bitmap bitmap = box.bitmap;
            RectF bounds = box.bounds;
            if (bitmap != null && isSizeValid(bounds)) {
                try {
                    // 更安全地缩放位图
                    int scaledWidth = (int)(bounds.width() + 0.5f);
                    int scaledHeight = (int)(bounds.height() + 0.5f);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            scaledWidth,
                            scaledHeight,
                            false
                    );
                    canvas.drawBitmap(scaledBitmap, bounds.left, bounds.top, null);
                } catch (OutOfMemoryError e) {
                    // Scaling a large bitmap can throw OutOfMemoryError, so the template's bounds
                    // are outlined instead.
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.GREEN);
                    paint.setStrokeWidth(5);
                    canvas.drawRect(bounds, paint);
                }
            } else if (bitmap != null) {
                float scaleX = bounds.width();
                float scaleY = bounds.height();
                // 绘制原始比例的框
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(5);
                canvas.drawRect(bounds, paint);
            } else {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(5);
                canvas.drawRect(bounds, paint);
            }

            // The icon sits at the template's center and is sized from its shorter side. For a
            // 400x300 box with overlayScale 0.5, baseSize is 150 and halfSize 37.5, so a 75 px
            // square is drawn; overlayAlpha 0.5 gives a paint alpha of 127.
            if (iconVisible && checkBitmap != null) {
                Paint alphaPaint = new Paint();
                alphaPaint.setAlpha((int) (255 * overlayAlpha));
                float centerX = bounds.centerX();
                float centerY = bounds.centerY();
                float minDim = Math.min(bounds.width(), bounds.height());
                float baseSize = minDim * 0.5f;
                float halfSize = baseSize * overlayScale / 2f;
                canvas.drawBitmap(checkBitmap, null,
                        new RectF(centerX - halfSize, centerY - halfSize,
                                centerX + halfSize, centerY + halfSize), alphaPaint);
            }
        }

        if (boxes.size() > 1) {
                BoundedBitmap box = boxes.get(1);
                Bitmap bitmap = box.bitmap;
                // During the snap, the face box is drawn at animRect, and isSizeValid is checked
                // against that rect.
                if (animating) {
                    if (bitmap != null && isSizeValid(animRect)) {
                        try {
                            // 安全缩放位图
                            int scaledWidth = (int)(animRect.width() + 0.5f);
                            int scaledHeight = (int)(animRect.height() + 0.5f);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                    bitmap,
                                    scaledWidth,
                                    scaledHeight,
                                    false
                            );
                            canvas.drawBitmap(scaledBitmap, animRect.left, animRect.top, null);
                        } catch (OutOfMemoryError e) {
                            // 回退到框绘制
                            Paint paint = new Paint();
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.GREEN);
                            paint.setStrokeWidth(5);
                            canvas.drawRect(animRect, paint);
                        }
                    } else if (bitmap != null) {
                        float scaleX = animRect.width();
                        float scaleY = animRect.height();
                        // 绘制原始比例的框
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(5);
                        canvas.drawRect(animRect, paint);
                    } else {
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.GREEN);
                        paint.setStrokeWidth(5);
                        canvas.drawRect(animRect, paint);
                    }
                }else if (!stable) {
                    // In this branch, a bitmap with zero width or height also falls back to the
                    // green outline.
                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && isSizeValid(box.bounds)) {
                        try {
                            // 安全缩放位图
                            int scaledWidth = (int)(box.bounds.width() + 0.5f);
                            int scaledHeight = (int)(box.bounds.height() + 0.5f);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                    bitmap,
                                    scaledWidth,
                                    scaledHeight,
                                    false
                            );
                            canvas.drawBitmap(scaledBitmap, box.bounds.left, box.bounds.top, null);
                        } catch (OutOfMemoryError e) {
                            // 回退到框绘制
                            Paint paint = new Paint();
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.GREEN);
                            paint.setStrokeWidth(5);
                            canvas.drawRect(box.bounds, paint);
                        }
                    } else if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        float scaleX = box.bounds.width();
                        float scaleY = box.bounds.height();
                        // 绘制原始比例的框
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(5);
                        canvas.drawRect(box.bounds, paint);
                    } else {
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.GREEN);
                        paint.setStrokeWidth(5);
                        canvas.drawRect(box.bounds, paint);
                    }
                }

            }


        // The guide line and hint need exactly two boxes and an unstable state. The face end
        // follows animRect while animating, but the area test still uses the face's own bounds.
        if (boxes.size() == 2&&!stable) {
            BoundedBitmap box1 = boxes.get(0);
            BoundedBitmap box2 = boxes.get(1);
            RectF rect1 = box1.bounds;
            RectF rect2 = box2.bounds;
            float x1 = rect1.centerX(), y1 = rect1.centerY();
            float x2 = animating ? animRect.centerX() : rect2.centerX();
            float y2 = animating ? animRect.centerY() : rect2.centerY();
            Path path = new Path();
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
            canvas.drawPath(path, linePaint);
            float distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            float area1 = rect1.width() * rect1.height();
            float area2 = rect2.width() * rect2.height();
            float areaDiff = Math.abs(area1 - area2) / area1;
            float maxAreaDiff =0.52f;
            String hint;
            // Uses the same 30 px / 0.52 thresholds as checkAlignment, so this hint agrees with
            // the condition that starts the snap.
            if (distance < 30 && areaDiff < maxAreaDiff) {
                hint = "匹配成功";
            } else if (distance < 60) {
                // When the centers are closer than 60 px but the match failed, the hint is about
                // size, and 1.52 and 0.48 mirror the 0.52 limit. Example: a template area of 40000
                // against a face area of 20000 exceeds 30400, so the hint asks to come closer or
                // zoom in.
                if (area1 > area2 * 1.52f) {
                    hint = "靠近一点或放大倍数";
                } else if (area1 < area2 * 0.48000002f) {
                    hint = "后退一点或缩小倍数";
                } else {
                    hint = "请微调位置";
                }
            } else {
                // Beyond 60 px the hint names directions from the face center relative to the
                // template center, each only when its offset exceeds 15 px. Example: template at
                // (500,800) and face at (600,780) give dx 100, which picks the rightward word, and
                // dy -20, which picks the upward one; the vertical word comes first.
                String xDir = "", yDir = "";
                if (Math.abs(x2 - x1) > 15) {
                    xDir = (x2 > x1) ? "向右" : "向左";
                }
                if (Math.abs(y2 - y1) > 15) {
                    yDir = (y2 > y1) ? "向下" : "向上";
                }
                if (!xDir.isEmpty() && !yDir.isEmpty()) {
                    hint = yDir + xDir;
                } else if (!xDir.isEmpty()) {
                    hint = xDir;
                } else if (!yDir.isEmpty()) {
                    hint = yDir;
                } else {
                    hint = "微调一下";
                }
                // The direction is wrapped with a fixed prefix and suffix into a full instruction.
                hint= StringUtils.concatThree("请", hint, "移动手机，使两个框对齐");
            }
            // A hint task is posted on every frame that reaches this point, not only when the text
            // changes.
            if (hintListener != null) {
                ((FloatCallbacks) hintListener).page.runOnUiThread(
                        new CameraVoiceTask((FloatCallbacks) hintListener,
                                hint, 0)
                );
            }
        }
    }

    /**
     * Stores the caller's list itself, so later updateBoxes calls write into that list.
     * checkAlignment still returns at once while animating.
     */
    public void setBoxes(List<BoundedBitmap> boxes) {
        this.boxes = boxes;
        if (!locked) {
            checkAlignment();
        }
        invalidate();
    }

    /**
     * Drops all boxes with a new empty list, so a list handed to setBoxes is left as it is.
     */
    public final void clearBoxes() {
        boxes = new ArrayList<>();
        invalidate();
    }

    public void setHintListener(FloatWindowListener listener) {
        this.hintListener = listener;
    }

    /**
     * Read at the top of onDraw; setting it does not request a redraw.
     */
    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public void setZoomCallback(ZoomCallback callback) {
        this.zoomCallback = callback;
    }


}
