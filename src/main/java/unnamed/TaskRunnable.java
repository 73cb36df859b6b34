/*
 * One Runnable whose taskId picks among many small jobs on its target, which each case casts to
 * the type it expects, so id and target type must match or a ClassCastException follows. Most
 * cases are UI steps run from callbacks: recreating an activity, toggling views and animations,
 * showing a network error toast. Larger ones start 16 kHz mono microphone recording, pick a camera
 * preview size, place a detected box on an overlay, finish a chat reply and clear favorite photos
 * in a Room transaction. Any id not listed falls to the upload-failure toast on a
 * FragmentCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.ChatPage;

public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        // Case 4 reuses obj for the size list, then the size map, then the chosen size. It stays
        // null on every path that finds no size, which leads to the exception there.
        Object obj = null;
        switch (this.taskId) {
            case 0:
                ((Activity) this.target).recreate();
                return;
            case 1:
                MyPhotosFragment photosFragment = (MyPhotosFragment) this.target;
                // Simulates a tap on the first row; nothing happens when position 0 has no bound
                // holder, for example when the list is empty or not yet laid out.
                RecyclerView.ViewHolder viewHolder = photosFragment.recyclerView.findViewHolderForAdapterPosition(0);
                if (viewHolder != null) {
                    viewHolder.itemView.performClick();
                }
                return;
            case 2:
                ((CameraFragment) this.target).cameraButton.setEnabled(true);
                return;
            case 3:
                RecordButtonListener recordListener = (RecordButtonListener) this.target;
                // Set before any check, so it is true whatever happens below, even when the
                // fragment is not added.
                recordListener.recording = true;
                if (recordListener.owner.isAdded()) {
                    FragmentActivity hostActivity = recordListener.owner.getActivity();
                    if (hostActivity instanceof CameraPage) {
                        CameraPage activity = (CameraPage) hostActivity;
                        AudioRecorder audioRecorder = activity.audioRecorder;
                        // A loaded template bitmap comes first: the page runs its UI task 5
                        // instead of recording, and a recorder already running only gets a toast.
                        if (activity.templateBitmap != null) {
                            activity.runOnUiThread(new CameraPageUiTask(activity, 5));
                        } else if (audioRecorder.isRecording()) {
                            Toast.makeText(activity, "已经在录音中", Toast.LENGTH_SHORT).show();
                        } else {
                            FloatCallbacks audioFrameCallback = new FloatCallbacks(activity);
                            // a new press cancels the running voice call
                            new CameraVoiceTipRunnable(new DownloadCallback(activity, null, null), 2, (byte) 0).run();
                            if (!audioRecorder.isRecording()) {
                                audioRecorder.bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                                // getMinBufferSize returns an error code for unsupported settings.
                                // 32000 bytes is then used, one second of 16-bit mono audio at
                                // 16000 Hz (16000 × 2).
                                if (audioRecorder.bufferSize == AudioRecord.ERROR || audioRecorder.bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                                    audioRecorder.bufferSize = 32000;
                                }
                                try {
                                    // The buffer is cleared so audio from an earlier recording
                                    // does not mix into this one.
                                    audioRecorder.buffer.reset();
                                    // Without RECORD_AUDIO permission no recorder is created and
                                    // no message is shown.
                                    if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                        audioRecorder.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioRecorder.bufferSize);
                                        // A recorder that fails to initialize is stopped, released
                                        // and its field nulled, so the broken instance is never
                                        // reused.
                                        if (audioRecorder.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                                            audioRecorder.stopRecording();
                                            if (audioRecorder.recorder != null) {
                                                audioRecorder.recorder.release();
                                                audioRecorder.recorder = null;
                                            }
                                        } else {
                                            audioRecorder.recording = true;
                                            audioRecorder.recorder.startRecording();
                                            // DispatchTask mode 0 runs on its own thread with the
                                            // FloatCallbacks built above as its callback.
                                            audioRecorder.thread = new Thread(new DispatchTask(audioRecorder, audioFrameCallback, 0));
                                            audioRecorder.thread.start();
                                        }
                                    }
                                } catch (Exception e) {
                                    audioRecorder.stopRecording();
                                    if (audioRecorder.recorder != null) {
                                        audioRecorder.recorder.release();
                                        audioRecorder.recorder = null;
                                    }
                                }
                            }
                        }
                    }
                    // Whether or not recording started, DispatchTask mode 3 is posted to the audio
                    // button, but only when the button exists and is attached.
                    View audioButton = recordListener.owner.rootView.findViewById(R.id.audio_button);
                    if (audioButton != null && audioButton.isAttachedToWindow()) {
                        audioButton.post(new DispatchTask(recordListener, audioButton, 3));
                        return;
                    }
                    return;
                }
                return;
            case 4:
                CameraStateCallback listener = (CameraStateCallback) this.target;
                CameraPage previewPage = listener.page;
                // Preview area size comes from the GL view; a zero in either side, as before
                // layout, skips the search and ends in the exception below.
                previewPage.previewWidth = previewPage.glSurfaceView.getWidth();
                int height = previewPage.glSurfaceView.getHeight();
                int width = previewPage.previewWidth;
                if (!(previewPage.previewWidth == 0 || height == 0)) {
                    HashMap hashMap = null;
                    StreamConfigurationMap streamConfigurationMap = previewPage.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (streamConfigurationMap != null) {
                        obj = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                    }
                    CameraPage.previewSizes = (Size[]) obj;
                    if (!(CameraPage.previewSizes == null || CameraPage.previewSizes.length == 0)) {
                        // Targets are 16:9, 4:3 and 1:1. Each pick is stored under the key from
                        // CameraPage.formatAspectRatio, and only the entry keyed "4:3" is read
                        // afterwards.
                        float[] ratios = {1.7777778f, 1.3333334f, 1.0f};
                        float bestScore;
                        hashMap = new HashMap();
                        // 为每种宽高比分别挑选最贴近预览区域的尺寸
                        for (int i2 = 0; i2 < 3; i2++) {
                            obj = null;
                            bestScore = Float.MAX_VALUE;
                            float ratio = ratios[i2];
                            String formatAspectRatio = CameraPage.formatAspectRatio(ratio);
                            for (Size sz : CameraPage.previewSizes) {
                                // A size qualifies when its ratio is within 0.05 of the target and
                                // it fits with axes swapped: its width at most the view height and
                                // its height at most the view width.
                                if (Math.abs((((float) sz.getWidth()) / ((float) sz.getHeight())) - ratio) <= 0.05f && sz.getWidth() <= height && sz.getHeight() <= width) {
                                    // Example: view 1080×2340 at 4:3. Size 1440×1080 scores 900 +
                                    // 0 = 900 and 1280×960 scores 1060 + 120 = 1180, so 1440×1080
                                    // wins.
                                    float score = (float) (Math.abs(sz.getWidth() - height) + Math.abs(sz.getHeight() - width));
                                    if (score < bestScore) {
                                        obj = sz;
                                        bestScore = score;
                                    }
                                }
                            }
                            // If no size of this ratio fits, the maximum under SizeComparator is
                            // taken, so every ratio gets an entry whenever the size list is
                            // non-empty.
                            if (obj == null) {
                                obj = (Size) Collections.max(Arrays.asList(CameraPage.previewSizes), new SizeComparator());
                            } else {
                                int width2 = ((Size) obj).getWidth() * ((Size) obj).getHeight();
                            }
                            hashMap.put(formatAspectRatio, obj);
                        }
                        obj = hashMap;
                    }
                    // hashMap is still null when the size list is missing or empty, so obj becomes
                    // null.
                    obj = hashMap != null ? (Size) hashMap.get("4:3") : null;
                }
                if (obj == null) {
                    throw new IllegalStateException("Unable to determine the optimal preview size");
                }
                // The chosen size goes to a CameraSurfaceHandler set as the renderer's listener.
                // Preview starts here only if the static surface texture already exists; otherwise
                // nothing starts in this task.
                CameraSurfaceHandler cameraSurfaceHandler = new CameraSurfaceHandler(listener, (Size) obj);
                previewPage.previewRenderer.listener = cameraSurfaceHandler;
                SurfaceTexture surfaceTexture = FilterPreviewRenderer.surfaceTexture;
                if (surfaceTexture != null) {
                    cameraSurfaceHandler.startPreview(surfaceTexture);
                    return;
                }
                return;
            case 5:
                CameraPage recommendPage = ((RecommendHandler) this.target).page;
                recommendPage.scanAnim.cancelAnimation();
                recommendPage.scanAnim.setVisibility(View.GONE);
                recommendPage.loadingAnim.cancelAnimation();
                recommendPage.loadingAnim.setVisibility(View.GONE);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                return;
            case 6:
                // Same animation teardown as case 5, followed by a network error toast.
                CameraPage errorPage = ((ClearListRunnable) this.target).owner.page;
                errorPage.scanAnim.cancelAnimation();
                errorPage.scanAnim.setVisibility(View.GONE);
                errorPage.loadingAnim.cancelAnimation();
                errorPage.loadingAnim.setVisibility(View.GONE);
                AppUtils.showToast(errorPage, "请检测网络设置");
                return;
            case 7:
                final CameraPage voicePage = ((FloatCallbacks) this.target).page;
                View xiaohuiVoiceView = voicePage.xiaohuiVoiceView;
                // Hides the tip and puts a received-and-thinking text in the voice content view.
                xiaohuiVoiceView.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                ((TextView)xiaohuiVoiceView.findViewById(R.id.tv_xiaohui_voice_content)).setText("小慧已收到，正在为您思考中……");
                return;
            case 8:
                FloatCallbacks floatCallbacks = (FloatCallbacks) (((ActionRunnable) this.target).source);
                floatCallbacks.page.scanning = false;
                return;
            case 9:
                TemplateBitmapTarget bitmapTarget = (TemplateBitmapTarget)this.target;
                CameraPage detectionPage = bitmapTarget.page;
                detectionPage.overlayView.getWidth();
                // The detector returns null or an array; only a 5-element result draws a box, and
                // any other length leaves the overlay as it was.
                float[] detectedBox = detectionPage.detector.detectAndDrawBoxFromBitmap(detectionPage.modelPath, detectionPage.templateBitmap, detectionPage.overlayView.getWidth(), detectionPage.overlayView.getHeight());
                if (detectedBox != null) {
                    RectF boxRect;
                    detectionPage.templateBitmap.getWidth();
                    detectionPage.templateBitmap.getHeight();
                    if (detectedBox.length == 5) {
                        detectionPage.overlayView.clearBoxes();
                        // Old boxes are cleared and photoPending reset before the new box is
                        // placed.
                        detectionPage.photoPending = false;
                        float left = detectedBox[0];
                        float top = detectedBox[1];
                        // Entries 2 and 3 are sizes added to the origin: {100, 50, 200, 80, s}
                        // gives the rect (100, 50, 300, 130).
                        float right = detectedBox[2] + left;
                        float bottom = detectedBox[3] + top;
                        float score = detectedBox[4];
                        boxRect = new RectF(left, top, right, bottom);
                        BoundedBitmap boundedBitmap = new BoundedBitmap(detectionPage.confirmIcon, boxRect);
                        detectionPage.overlayView.updateBoxes(boundedBitmap, null);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                FavoriteFragment favoriteFragment = ((PhotoListCallback) this.target).fragment;
                // loading is cleared on failure so a new page request can be made later.
                favoriteFragment.loading = false;
                AppUtils.showToast(favoriteFragment.getContext(), "请检测网络设置");
                return;
            case 11:
                AppUtils.showToast(((ChatRequestCallback) this.target).host.chatPage, "请检测网络设置");
                return;
            case 12:
                ChatMessageAdapter chatAdapter = (ChatMessageAdapter) ((ActionRunnable) this.target).source;
                ChatPage ownerPage = chatAdapter.chatPage;
                if (ownerPage != null) {
                    // On a failed chat request the last message is replaced with 1 and null, the
                    // recommendation area shows a no-related-templates text, and the last row is
                    // redrawn.
                    ownerPage.replaceLastMessage(1, null);
                    ownerPage.updateRecommendedTemplatesUI("无相关推荐的模板");
                    chatAdapter.notifyItemChanged(chatAdapter.messages.size() - 1);
                }
                return;
            case 13:
                ((BotMessageViewHolder) this.target).aiTip.setVisibility(View.VISIBLE);
                return;
            case 14:
                ((TextView) this.target).setVisibility(View.VISIBLE);
                return;
            case 15:
                AppUtils.showToast(((ChatPage) ((ChatTaskHandler) this.target).target), "请检测网络设置");
                return;
            case 16:
                KeyboardLayoutListener keyboardListener = (KeyboardLayoutListener) this.target;
                ChatPage chatPage = keyboardListener.page;
                if (!(chatPage.messageList == null || chatPage.messageAdapter == null)) {
                    int itemCount = chatPage.messageAdapter.messages.size();
                    int lastItem = itemCount - 1;
                    // lastItem is -1 when there are no messages, so nothing scrolls.
                    if (lastItem >= 0) {
                        chatPage.messageList.smoothScrollToPosition(lastItem);
                        return;
                    }
                    return;
                }
                return;
            case 17:
                AppUtils.showToast(((ChatPage) ((ChatTaskHandler) this.target).target), "请检测网络设置");
                return;
            case 18:
                ChatPage replyPage = (ChatPage) ((ChatTaskHandler) this.target).target;
                // Nothing happens when the message list is empty.
                if (replyPage.messageAdapter.messages.size() > 0) {
                    // The last message is taken as the reply. The one before it, if any, is taken
                    // as the message it answers.
                    ChatMessage message = (ChatMessage) replyPage.messageAdapter.getMessages().get(replyPage.messageAdapter.messages.size() - 1);
                    ChatMessage previousMessage = replyPage.messageAdapter.messages.size() < 2 ? null : (ChatMessage) replyPage.messageAdapter.getMessages().get(replyPage.messageAdapter.messages.size() - 2);
                    replyPage.messageAdapter.setComplete(message.id, true);
                    replyPage.updateInputState(1);
                    // A stopped reply is still marked complete, but it is neither persisted nor
                    // regenerated. A reply with no message before it is not uploaded.
                    if (!message.isRetry) {
                        replyPage.messageStore.updateMessage(message);
                        if (previousMessage != null) {
                            ChatPage.uploadChatRecord(replyPage, previousMessage, message.text, message.reference);
                        }
                    }
                }
                return;
            case 19:
                AppUtils.showToast(((ChatPage) ((ChatTaskHandler) this.target).target), "请检测网络设置");
                return;
            case 20:
                AppUtils.showToast(((ChatPage) ((ChatResponseCallback) this.target).chat.target), "请检测网络设置");
                return;
            case 21:
                ((ComponentActivity) this.target).invalidateMenu();
                return;
            case 22:
                ((ComponentDialog) this.target).cancel();
                return;
            case 23:
                ((MainPageFragment) this.target).scheduleDelayedTask();
                return;
            case 24:
                AppUtils.showToast(((MainPageFragment) (((PrefsHelper) this.target).target)).getContext(), "请检测网络设置");
                return;
            case 25:
                AppUtils.showToast(((MainDrawerFragment) (((PrefsHelper) this.target).target)).getContext(), "注销失败,请检测网络设置");
                return;
            case 26:
                FavDaoSet dao = (FavDaoSet) ((ChatTaskHandler) this.target).payload;
                RoomDatabase database = dao.database;
                // Room check that throws if this runs inside a suspending, coroutine-based
                // transaction.
                database.assertNotSuspendingTransaction();
                SharedSQLiteStatement sharedStatement = dao.deleteAllFavoritePhotosStatement;
                // The shared statement is acquired once and must be released in finally. Otherwise
                // later users of deleteAllFavoritePhotosStatement cannot reuse it.
                SupportSQLiteStatement statement = sharedStatement.acquire();
                database.beginTransaction();
                try {
                    // The transaction commits only if the delete returns without throwing;
                    // otherwise endTransaction rolls it back.
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    sharedStatement.release(statement);
                }
                return;
            case 27:
                FilterFragment filterFragment = (FilterFragment) this.target;
                CameraPage activity = (CameraPage) filterFragment.getContext();
                // A hidden seek bar layout is shown and its flag cleared; the filter seek bar is
                // hidden in every case.
                if (activity.seekbarHidden) {
                    activity.seekbarHidden = false;
                    activity.findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
                }
                activity.filterSeekBarLayout.setVisibility(View.GONE);
                FilterStyleAdapter adapter = filterFragment.adapter;
                int selectedPosition = adapter.selectedPosition;
                // A selection exists only when selectedPosition is not NO_POSITION (-1).
                // UiUpdateRunnable mode 3 then runs for it on the adapter's context, which must be
                // an Activity.
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    ((Activity) adapter.context).runOnUiThread(new UiUpdateRunnable(adapter, selectedPosition, 3));
                    return;
                }
                return;
            case 28:
                FilterFragment loadedFragment = (FilterFragment) ((PrefsHelper) this.target).target;
                FilterStyleAdapter loadedAdapter = loadedFragment.adapter;
                // The adapter takes the fragment's list object itself, not a copy, and
                // notifyDataSetChanged rebinds every row.
                loadedAdapter.items = loadedFragment.filters;
                loadedAdapter.notifyDataSetChanged();
                Objects.toString(loadedFragment.filters);
                return;
            default:
                // Every unlisted id, including negatives and values above 28, ends here, so its
                // target must be a FragmentCallback.
                AppUtils.showToast(((FragmentCallback) this.target).fragment.getContext(), "上传作品失败,请检测网络设置");
                return;
        }
    }
}
