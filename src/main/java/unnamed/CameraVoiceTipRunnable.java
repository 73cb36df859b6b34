/*
 * Carries one step of the camera page's voice flow, chosen by action and applied to the CameraPage
 * reached through the DownloadCallback's context. The steps set a fixed status text, chain a
 * recommendation request, cancel the running voice call, or finish by showing the collected voice
 * text.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import okhttp3.Call;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraVoiceTipRunnable implements Runnable
{
    public final int action;
    public final DownloadCallback callback;

    // The stream's "finished" event (with the token count, not read): ends the voice flow
    public CameraVoiceTipRunnable(DownloadCallback callback, int ignored)
    {
        this.action = 4;
        this.callback = callback;
    }

    /**
     * The byte only tells this constructor apart from the one that fixes action 4; its value is
     * not stored.
     */
    public CameraVoiceTipRunnable(DownloadCallback callback, int action, byte marker)
    {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        switch(this.action){
            case 0:
                ((TextView) ((CameraPage) this.callback.context).findViewById(R.id.tv_xiaohui_voice_content)).setText("正在帮您跳转到修图功能");
                break;
            case 1:
                TextView tvVoice = ((CameraPage) this.callback.context).findViewById(R.id.tv_xiaohui_voice_content);
                tvVoice.setText("小绘正在根据您当前的场景，为您推荐拍照参考照片");
                // A Handler made here uses the current thread's looper, so action 3 runs on the
                // same thread 500 ms after the text appears.
                new Handler().postDelayed(new CameraVoiceTipRunnable(this.callback, 3, (byte) 0), 500);
                break;
            case 2:
                CameraPage voicePage = (CameraPage) this.callback.context;
                // Cancels any voice call still in flight and starts a fresh empty text buffer. A
                // later finish step then shows only text gathered after this reset.
                Call call = voicePage.voiceRequest.call;
                if (call != null) {
                    call.cancel();
                }
                voicePage.voiceText = new StringBuilder();
                break;
            case 3:
                CameraPage cameraPage = (CameraPage) this.callback.context;
                // postValue may be called from any thread and delivers true to observers on the
                // main thread.
                cameraPage.pageViewModel.recommendRequested.postValue(true);
                break;
            case 4:
            default:
                CameraPage finishedPage = (CameraPage) this.callback.context;
                // The tip view is hidden only if the page has created it. The full buffered text
                // then replaces whatever status line was showing.
                finishedPage.onVoiceFinished();
                if (finishedPage.voiceTipView != null) {
                    finishedPage.voiceTipView.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                }
                TextView tvVoiceResult = finishedPage.findViewById(R.id.tv_xiaohui_voice_content);
                tvVoiceResult.setText(finishedPage.voiceText.toString());
                break;
        }
    }
}
