/*
 * Routes SeekBar changes on the camera page to one of three effects, chosen by the id given at
 * construction. Id 0 drives exposure compensation on the live capture session, id 1 fades the
 * template images, and any other id sets the preview renderer's opacity. All state lives on the
 * shared CameraPage, which this listener reads and writes directly. Touch start and stop dispatch
 * by id to hooks for ids 0 to 3, and only the exposure stop hook does any work.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.widget.SeekBar;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Selects the behaviour in every callback. Ids above 3 still reach the opacity branch on
     * progress but do nothing on touch start and stop.
     */
    public final int id;

    public final CameraPage page;
    public CameraSeekListener(CameraPage page,int id){
        this.id = id;
        this.page = page;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.id){
            case 0:{
                // The bar starts at zero, so progress is an offset from the lowest compensation
                // step. With minExposure -12 and progress 12, the value is 0.
                page.pendingExposure = page.minExposure + progress;
                page.exposureCompensation = page.pendingExposure;
                if (page.captureSession == null) {
                    break; // openCamera sets the slider before a session exists
                }
                try {
                    page.requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,page.exposureCompensation);
                    // The new compensation and frame-rate range take effect only once the
                    // repeating request is rebuilt and resubmitted.
                    page.setFpsRange();
                    page.captureSession.setRepeatingRequest(page.requestBuilder.build(),null,page.faceHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    e.getMessage();
                }
                break;
            }
            case 1: {
                // Divides progress by 100, so 50 gives alpha 0.5, applied to both the large and
                // the small template view.
                float opacity = progress / 100.0f;
                page.findViewById(R.id.template_pic_large).setAlpha(opacity);
                page.templateImage.setAlpha(opacity);
                break;
            }
            default: {
                // 将进度转换为透明度（0-1）
                float opacity = progress * 1.0f / 100;
                // 限制透明度范围在 0.0f（完全透明）到 1.0f（完全不透明）之间
                opacity = Math.max(0.0f, Math.min(1.0f, opacity));
                page.previewRenderer.setOpacity(opacity);
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.id){
            case 0:{
                this.onBarIdleA(seekBar);
                break;
            }
            case 1:{
                this.onBarIdleB(seekBar);
                break;
            }
            case 2:{
                this.onBarIdleC(seekBar);
                break;
            }
            case 3:{
                this.onBarIdleD(seekBar);
                break;
            }
        }
    }
    private void onBarIdleA(SeekBar seekBar){
    }
    private void onBarIdleB(SeekBar seekBar){
    }
    private void onBarIdleC(SeekBar seekBar){

    }
    private void onBarIdleD(SeekBar seekBar){

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.id){
            case 0:{
                this.offBarIdleA(seekBar);
                break;
            }
            case 1:{
                this.offBarIdleB(seekBar);
                break;
            }
            case 2:{
                this.offBarIdleC(seekBar);
                break;
            }
            case 3:{
                this.offBarIdleD(seekBar);
                break;
            }
        }

    }
    /**
     * Re-commits the last slider value when the finger lifts, matching what onProgressChanged
     * already stored.
     */
    private void offBarIdleA(SeekBar seekBar){
        page.exposureCompensation = page.pendingExposure;
    }
    private void offBarIdleB(SeekBar seekBar){

    }
    private void offBarIdleC(SeekBar seekBar){

    }
    private void offBarIdleD(SeekBar seekBar){

    }


}
