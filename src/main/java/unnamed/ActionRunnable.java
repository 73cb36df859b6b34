/*
 * Runs one of many small UI or network actions picked by caseId, casting source to whatever type
 * that case expects, so one class serves as the Runnable for camera, chat, login, favourites and
 * password pages. Several cases chain into one another: case 1 posts case 8 to the preview view,
 * and case 8's fade-in ends by running case 7, which reaches the same handler through this
 * runnable's source. Case 12 and the default call RemoteApi.updatePassword on whatever thread runs
 * them and then pass the result to the UI thread. If source and caseId don't match, run fails with
 * ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.OverlayView;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.IndexPage;
import site.zallavo.smartcamera.pages.ResetPasswordPage;
import site.zallavo.smartcamera.pages.SetPasswordPage;

/**
 * Holds a target object and a case number, both final, so one instance can be posted or reused as
 * often as needed.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Picks the branch in run: 0 to 12 each have their own case, and any other value falls to the
     * default, which treats source as a SetPasswordPage.
     */
    public final int caseId;
    /**
     * Untyped target whose real type depends on caseId, for example a CameraSessionCallback for 0,
     * an IndexPage for 9, or the case 8 ActionRunnable itself for 7.
     */
    public final Object source;

    public ActionRunnable(Object source, int caseId) {
        this.caseId = caseId;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (caseId) {
            case 0:
                ((CameraSessionCallback) source).cameraPage.blackScreenView.setVisibility(View.GONE);
                break;
            case 1:
                CameraPage capturePage = ((CameraCaptureCallback) source).page;
                // The shutter click plays at once, while the flash is posted to the TextureView's
                // queue so the animation starts on the UI thread.
                capturePage.shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                final ChatTaskHandler holder = capturePage.layoutHolder;
                ((TextureView) holder.target).post(new ActionRunnable(holder, 8));
                break;
            case 2:
                CameraPage voicePage = ((FloatCallbacks) source).page;
                // 语音内容与目标文本一致时，移除叠加层上的前两项
                if (((TextView) voicePage.findViewById(R.id.tv_xiaohui_voice_content)).getText().toString()
                        .equals(voicePage.targetVoiceText)) {
                    // Set only when the spoken text equals targetVoiceText exactly, including case
                    // and spacing.
                    voicePage.voiceMatched = true;
                    OverlayView overlayView = voicePage.overlayView;
                    List overlayItems = overlayView.boxes;
                    // The second box is removed before the first so that index 0 still means the
                    // original first box; removing index 0 first would shift the list and the call
                    // at index 1 would drop the original third box instead.
                    if (overlayItems != null && overlayItems.size() >= 2) {
                        overlayView.boxes.remove(1);
                        overlayView.invalidate();
                    }
                    OverlayView overlayView2 = voicePage.overlayView;
                    List overlayItems2 = overlayView2.boxes;
                    // Checked separately because a list with a single box skips the block above
                    // but still loses that box here.
                    if (overlayItems2 != null && !overlayItems2.isEmpty()) {
                        overlayView2.boxes.remove(0);
                        overlayView2.invalidate();
                    }
                    voicePage.voiceHandled = true;
                    // The follow-up runs one second later as TaskRunnable case 8, with this
                    // runnable as its source.
                    voicePage.delayHandler.postDelayed(new TaskRunnable(this, 8), 1000L);
                }
                break;
            case 3:
                ((ChatMessageAdapter) source).chatPage.runOnUiThread(new TaskRunnable(this, 12));
                break;
            case 4:
                Context pageContext = (Context) ((ChatResponseHandler) source).context;
                ((Activity) pageContext).runOnUiThread(new DispatchTask(this, pageContext, 12));
                return;
            case 5:
                // 只有在Fragment可用时才执行弹窗
                MainPageFragment mainPageFragment = (MainPageFragment) source;
                // requireContext below would throw if the fragment were not attached, and these
                // checks rule that out.
                if (mainPageFragment.isAdded() && !mainPageFragment.isDetached() &&
                        mainPageFragment.getActivity() != null && mainPageFragment.getContext() != null) {

                    // 收集需要请求的权限
                    List<String> permissionsToRequest = new ArrayList<>();
                    Context activity = mainPageFragment.requireContext();

                    // 通知权限 (Android 13+)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            permissionsToRequest.add(android.Manifest.permission.POST_NOTIFICATIONS);
                        }
                    }

                    // 如果有需要请求的权限，一并请求
                    if (!permissionsToRequest.isEmpty()) {
                        permissionsToRequest.toString();
                        // The launcher gets all pending permissions in one array, so the user sees
                        // one request flow; scheduleDelayedTask runs here only when nothing needs
                        // asking.
                        mainPageFragment.permissionLauncher.launch(permissionsToRequest.toArray(new String[0]));
                    } else {
                        mainPageFragment.scheduleDelayedTask();
                    }
                }
                break;
            case 6:
                ((MainDrawerFragment) source).rootView.findViewById(R.id.login_tip).setVisibility(View.GONE);
                break;
            case 7:
                ((View) ((ChatTaskHandler) ((ActionRunnable) source).source).payload).animate().alpha(0F).setDuration(50L).start();
                break;
            case 8:
                ((View) ((ChatTaskHandler) source).payload).animate().alpha(1F).setDuration(50L).withEndAction(new ActionRunnable(this, 7)).start();
                break;
            case 9:
                final Context indexPage = (IndexPage) source;
                try {
                    // Sleeps 800 ms on the calling thread before navigating; if this runs on the
                    // UI thread, that thread is blocked for the whole delay.
                    Thread.sleep(800L);
                } catch (InterruptedException interruptedException) {
                    // An interrupt only prints the trace, and the camera page still starts.
                    interruptedException.printStackTrace();
                }
                Intent intent = new Intent(indexPage.getApplicationContext(), CameraPage.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so the camera page becomes
                // its root and Back does not return to the index page.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                indexPage.startActivity(intent);
                break;
            case 10:
                FavoritePhotoAdapter favoritePhotoAdapter = ((FavoritesFragment) ((PrefsHelper) source).target).photoAdapter;
                TemplatePhotoConsumer consumer = new TemplatePhotoConsumer(this, 0);
                View itemView = favoritePhotoAdapter.itemView;
                // With no item view, the TemplatePhotoConsumer is never run.
                if (itemView != null) {
                    itemView.post(new UiTask(favoritePhotoAdapter, consumer, 3));
                }
                break;
            case 11:
                ((ImageView) source).setVisibility(View.GONE);
                break;
            case 12:
                ResetPasswordPage page = (ResetPasswordPage) this.source;
                RemoteApi resetApiClient = page.apiClient;
                String resetToken = page.token;
                String newPassword = ((ResetPasswordPage) this.source).newPassword;

                // getClass only makes a missing client throw NullPointerException, since
                // updatePassword is called statically.
                resetApiClient.getClass();
                // updatePassword returns its boolean synchronously, so the running thread waits
                // for it; PasswordResultRunnable mode 0 then shows the outcome on the reset page.
                boolean resetSuccess = RemoteApi.updatePassword(resetToken, newPassword);
                page.runOnUiThread(new PasswordResultRunnable(this, resetSuccess, 0));
                break;
            default:
                SetPasswordPage setPasswordPage = (SetPasswordPage) this.source;
                RemoteApi apiClient = setPasswordPage.apiHelper;
                String token = setPasswordPage.token;
                String password = setPasswordPage.password;

                apiClient.getClass();
                // Same flow as case 12 with the set-password page's fields; mode 1 selects that
                // page's result handling.
                boolean success = RemoteApi.updatePassword(token, password);
                setPasswordPage.runOnUiThread(new PasswordResultRunnable(this, success, 1));
        }
    }
}
