/*
 * Applies a new template image to a CameraPage. It stores the image id and uri and scales the
 * bitmap to fit the overlay. It then computes the template pose data, shows the image in two
 * views, and updates the template display state. Finally it runs the detector on the scaled bitmap
 * and puts the confirm icon into the detected box. With a null bitmap, only the id and uri are
 * updated.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class UpdateTemplateTask implements Runnable {
    public final CameraPage page;
    public final int imageId;
    public final String templateUri;
    public final Bitmap bitmap;

    public UpdateTemplateTask(CameraPage page, int imageId, String templateUri, Bitmap bitmap) {
        this.page = page;
        this.imageId = imageId;
        this.templateUri = templateUri;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Size[] previewSizes = CameraPage.previewSizes;
        // The id and uri are recorded even when no bitmap follows.
        page.imageId = imageId;
        page.templateUri = templateUri;
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            // 处理模板图片，确保其大小与overlayView一致
            page.templateBitmap = bitmap;
            int desiredWidth = page.overlayView.getWidth();
            int desiredHeight = page.overlayView.getHeight();

            // The scale keeps the aspect ratio by taking the smaller factor. For a 1000x1000
            // bitmap and a 720x1280 overlay, scaleX is 0.72 and scaleY is 1.28, so the result is
            // 720x720. A 1080x1920 bitmap in the same overlay gives 720x1280 exactly.
            if (bitmap.getWidth() != desiredWidth || bitmap.getHeight() != desiredHeight) {
                // 需要缩放图片以适应overlayView
                Matrix matrix = new Matrix();
                float scaleX = (float) desiredWidth / bitmap.getWidth();
                float scaleY = (float) desiredHeight / bitmap.getHeight();
                float scale = Math.min(scaleX, scaleY);
                matrix.postScale(scale, scale);
                page.templateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                page.templateBitmap = bitmap;
            }

            // 初始化模板的姿态数据
            Bitmap templateBitmap = page.templateBitmap;
            // Pose data is taken from the scaled bitmap, so its coordinates match the overlay
            // size.
            page.templateResult = templateBitmap != null
                    ? page.modelProcessor.getTemplateData(templateBitmap, page.poseModelPath) : null;

            // 更新模板图片显示
            ImageView templatePic = page.findViewById(R.id.template_pic);
            // Both preview views load the original, unscaled bitmap.
            Glide.with(page).load(bitmap).into(templatePic);
            ImageView templatePicLarge = page.findViewById(R.id.template_pic_large);
            Glide.with(page).load(bitmap).into(templatePicLarge);

            // 模板状态为2或4时重新应用当前状态
            int templateState = page.templateState;
            // Template states 2 and 4 are reapplied as they are.
            if (templateState == 2 || templateState == 4) {
                page.updateTemplateState(templateState);
            }
            // State 1 switches to state 4 and puts the camera fragment into show mode 4. Its icons
            // are set so that only the "both" icon uses the filled drawable.
            if (page.templateState == 1) {
                page.updateTemplateState(4);
                // 设置showMode为图片+文字模式
                CameraFragment cameraFragment = (CameraFragment)
                        page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_0_TAG");
                if (cameraFragment != null) {
                    cameraFragment.showMode = 4;
                    // 更新图标状态为选中
                    cameraFragment.showImageIcon.setImageResource(R.drawable.show_image_icon);
                    cameraFragment.showTextIcon.setImageResource(R.drawable.show_text_icon);
                    cameraFragment.showBothIcon.setImageResource(R.drawable.show_both_icon_fill);
                    cameraFragment.showFalseIcon.setImageResource(R.drawable.show_false_icon);
                }
            }

            // 进行检测并获取框选区域
            float[] templateResult = page.detector.detectAndDrawBoxFromBitmap(page.modelPath, page.templateBitmap, page.overlayView.getWidth(), page.overlayView.getHeight());
            // The detector result is used only if it has exactly five values: left, top, width,
            // height and a score. Any other result, including null, leaves the existing boxes and
            // photoPending as they were.
            if (templateResult != null && templateResult.length == 5) {
                page.overlayView.clearBoxes();
                // The old boxes are cleared and photoPending is reset before the new box is drawn.
                page.photoPending = false;
                float left = templateResult[0];
                float top = templateResult[1];
                float width = templateResult[2];
                float height = templateResult[3];
                float score = templateResult[4];
                // 构建RectF
                RectF region = new RectF(left, top, left + width, top + height);

                // 使用框选区域构建包含confirmIcon的带边框位图
                BoundedBitmap confirmIconBounded = new BoundedBitmap(page.confirmIcon, region);
                // The box runs from (left, top) to (left + width, top + height), so a result of
                // 10, 20, 100, 50 gives the rectangle 10,20 to 110,70. The score is read but not
                // used here.
                page.overlayView.updateBoxes(confirmIconBounded, null);
            }
        }
    }
}
