/*
 * Runs one of many small jobs chosen by an int mode, carrying two untyped references, target and
 * payload, that run() casts to whatever that mode expects. The caller picks the thread by where it
 * posts the task: runOnUiThread, a Handler, GLSurfaceView.queueEvent, an executor, a
 * CompletableFuture or a plain Thread. Several modes hand off to other modes. Mode 0 posts mode 8
 * to the UI thread, mode 18 queries Room and posts mode 17 to the main looper, and mode 19 posts
 * mode 24 on success or mode 23 on failure. Modes 20 and 22 queue mode 5 on the GL thread. The
 * mode and the object types passed must match, or the casts in run() throw ClassCastException.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DispatchQueue;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.lzf.easyfloat.core.FloatingWindowHelper;
import com.lzf.easyfloat.widget.ParentFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;
import site.zallavo.smartcamera.javabean.PoseResult;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.FilterZipTestPage;
import site.zallavo.smartcamera.pages.ManageFavPage;
import site.zallavo.smartcamera.pages.MyPage;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 each have a case, and any other value, negatives
     * included, falls to the favourites-page default branch.
     */
    public final int mode;
    /**
     * Their meaning depends on mode. For mode 8 the roles are swapped: target holds the Base64
     * String and payload holds the FloatCallbacks.
     */
    public final Object target, payload;

    /**
     * Builds a mode 8 task. It stores the text in target and the callbacks in payload, which is
     * the layout case 8 reads back.
     */
    public DispatchTask(FloatCallbacks callbacks, String text){
        this.mode = 8;
        this.payload = callbacks;
        this.target = text;
    }

    /**
     * General constructor. Argument order is target, payload, mode, and run() casts both objects
     * according to mode.
     */
    public DispatchTask(Object target, Object payload, int mode){
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Always builds a mode 6 task. p_1 and p_2 are accepted but not stored, so they have no effect
     * on run().
     */
    public DispatchTask(CameraPage requester, PoseResult info, int p_1, int p_2){
        this.mode = 6;
        this.target = requester;
        this.payload = info;
    }

    @Override
    public final void run() {
        // Each case reads target and payload with its own casts. Cases 3 and 7 can return early or
        // skip work, and no case returns a value.
        switch(mode){
            case 0:
                AudioRecorder audioRecorder = (AudioRecorder) target;
                FloatCallbacks recordCallbacks = (FloatCallbacks) payload;

                // One reusable chunk array sized to the recorder's bufferSize. Each read fills at
                // most that many bytes, which are then copied into the accumulating buffer.
                byte[] buffer = new byte[audioRecorder.bufferSize];

                // Keeps reading until the recorder's recording flag is cleared or this thread is
                // interrupted. Either stop condition ends capture, and what has been collected so
                // far is encoded below.
                while (audioRecorder.recording && !Thread.currentThread().isInterrupted()) {
                    int read = audioRecorder.recorder.read(buffer, 0, audioRecorder.bufferSize);
                    // read can return 0 or a negative error code. Only positive counts are
                    // appended, so errors are silently skipped and the loop keeps polling.
                    if (read > 0) {
                        audioRecorder.buffer.write(buffer, 0, read);
                    }
                }
                String base64Audio = null;
                // If nothing was captured, no callback is posted at all, so the page is never told
                // that recording ended with no audio.
                if (audioRecorder.buffer.size() > 0) {
                    // NO_WRAP produces a single line with no newlines. Case 8 later takes
                    // substrings of it by length.
                    base64Audio = Base64.encodeToString(audioRecorder.buffer.toByteArray(), Base64.NO_WRAP);
                    DispatchTask audioTask = new DispatchTask(recordCallbacks, base64Audio);
                    // Hands the encoded audio to the page's UI thread as a mode 8 task, with the
                    // String in target and the callbacks in payload.
                    recordCallbacks.page.runOnUiThread(audioTask);
                }
                break;
            case 1:
                ContentLoadCallback contentCallback = (ContentLoadCallback) target;
                ArrayList<MyPagePhoto> contentPhotos = (ArrayList<MyPagePhoto>) payload;
                {
                    // Snapshots the list before appending so that DiffUtil can compare the old
                    // contents against the grown list.
                    ArrayList<MyPagePhoto> oldList = new ArrayList<>(contentCallback.owner.photos);
                    contentCallback.owner.photos.addAll(contentPhotos);

                    for (MyPagePhoto item : contentPhotos) {
                        String url = item.path;
                        // Preloading happens only once headerImage exists. It uses headerImage's
                        // current width and height so the cached files match that size.
                        if (contentCallback.owner.headerImage != null) {
                            int width = contentCallback.owner.headerImage.getWidth();
                            int height = contentCallback.owner.headerImage.getHeight();

                            RequestBuilder<File> requestBuilder = Glide.with(contentCallback.owner.getContext())
                                    .downloadOnly().load(url).override(width, height);

                            // DATA caches the downloaded source bytes on disk. preload starts the
                            // fetch without displaying anything.
                            requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA).preload(width, height);
                        }
                    }
                    // The diff runs on the calling thread. Its cost grows with the list length,
                    // since both lists are compared in full.
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                            new MyPagePhotoDiffCallback(oldList, contentCallback.owner.photos));
                    result.dispatchUpdatesTo(contentCallback.owner.adapter);


                    // An empty batch marks the end: pageCount is set to the current index and no
                    // page advance happens. The loading flag is cleared on both paths so the next
                    // request can start.
                    if (!contentPhotos.isEmpty()) {
                        contentCallback.owner.loadState++;
                    } else {
                        contentCallback.owner.pageCount = contentCallback.owner.loadState;
                        Toast.makeText(contentCallback.owner.getContext(), "没有更多数据了",
                                Toast.LENGTH_SHORT).show();
                    }
                    contentCallback.owner.loading = false;
                }
                break;
            case 2:
                PrefsHelper photosHelper = (PrefsHelper) target;
                ArrayList<MyPagePhoto> myPhotos = (ArrayList<MyPagePhoto>) payload;
                {
                    // new Handler() binds to the current thread's Looper, so this must run on a
                    // Looper thread. The holder update fires 200 ms later, after the inserts
                    // below.
                    new Handler().postDelayed(new DelayedHolderUpdater(photosHelper), 200L);

                    MyPhotosFragment photosFragment = (MyPhotosFragment) photosHelper.target;
                    photosFragment.loading = false;
                    photosFragment.photos.addAll(myPhotos);

                    // Reports the batch as inserted at position 0 with the batch's length,
                    // whatever the list held before.
                    photosFragment.adapter.notifyItemRangeInserted(0, myPhotos.size());

                    RecyclerView.LayoutManager lm = photosFragment.layoutManager;
                    RecyclerView recyclerView = photosFragment.recyclerView;

                    // 按一屏可见行数估算 item 缓存数量
                    int availableHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                    // The first laid-out child is the sample row height. If nothing is laid out
                    // yet, 150 px is assumed.
                    View item = lm.getChildAt(0);
                    int itemHeight = (item != null) ? item.getHeight() : 150;
                    // Example: 1200 px available with 150 px rows gives 8 rows. 8 × 5 = 40, which
                    // lies inside [10, 60], so the cache is 40. Before layout, availableHeight is
                    // 0, so rows is 0 and becomes 40, and 200 is then capped to 60.
                    int requiredRows = (int) Math.ceil(availableHeight * 1.0 / itemHeight);
                    int safeRows = requiredRows == 0 ? 40 : requiredRows;
                    // The result is always between 10 and 60. If padding exceeds the height, the
                    // row count goes negative and the floor of 10 applies.
                    int targetSize = Math.max(10, Math.min(safeRows * 5, 60));

                    ActivityManager am = (ActivityManager) photosFragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    boolean isLowRamDevice = am.isLowRamDevice();

                    // Low-RAM devices get at most 30 cached item views, for example 40 becomes 30.
                    if (isLowRamDevice) {
                        targetSize = Math.min(targetSize, 30);
                    }

                    // pageIndex receives the same value as the view cache size.
                    photosFragment.pageIndex = targetSize;
                    recyclerView.setItemViewCacheSize(targetSize);
                }
                break;
            case 3:
                RecordButtonListener recordListener = (RecordButtonListener) target;
                View gifView = (View) payload;
                {
                    Fragment fragment = recordListener.owner;

                    // Skips loading when the fragment is detached, because requireContext() would
                    // throw without a host.
                    if (fragment.isAdded()) {
                        // 获取目标尺寸
                        int targetWidth = gifView.getWidth();
                        int targetHeight = gifView.getHeight();
                        // Before layout the view reports 0×0. The task then returns from run()
                        // entirely, and nothing here retries later.
                        if (targetWidth == 0 || targetHeight == 0) return;
                        // 加载 GIF 并调整尺寸
                        Glide.with(fragment.requireContext())
                                .asGif() // 强制作为 GIF 加载
                                .load(R.drawable.audio_animation) // GIF 资源
                                .override(targetWidth, targetHeight) // 调整尺寸
                                .centerCrop() // 裁剪保持比例
                                .into((ImageView) gifView); // 显示到控件
                    }
                }
                break;
            case 4:
                CameraPage tabPage = (CameraPage) target;
                TabLayout tabLayout = (TabLayout) payload;
                {
                    // Each icon is inflated against tabLayout with attachToRoot false. It then
                    // receives the parent's layout params without being added, and setCustomView
                    // attaches it.
                    View icon0 = LayoutInflater.from(tabPage).inflate(R.layout.camerapage_tabbaricon1, tabLayout, false);
                    // getTabAt returns null for a missing position, so the layout must already
                    // hold tabs 0 through 4.
                    tabLayout.getTabAt(0).setCustomView(icon0);

                    View icon1 = LayoutInflater.from(tabPage).inflate(R.layout.camerapage_tabbaricon6, tabLayout, false);
                    tabLayout.getTabAt(1).setCustomView(icon1);

                    View icon2 = LayoutInflater.from(tabPage).inflate(R.layout.camerapage_tabbaricon3, tabLayout, false);
                    // These layout params come from inflating against tabLayout, so they are present
                    // here.
                    ViewGroup.LayoutParams layoutParams = icon2.getLayoutParams();
                    // The centre tab is sized from the real screen size, and adding 0.5 rounds to
                    // nearest. Example: 1080 px wide gives 1080 × 0.24 + 0.5 = 259.7, so 259 px;
                    // 2400 px tall gives 240.5, so 240 px.
                    layoutParams.width = (int)(AppUtils.getRealWidth(tabPage) * 0.24 + 0.5);
                    layoutParams.height = (int)(AppUtils.getRealHeight(tabPage) * 0.1 + 0.5);
                    icon2.setLayoutParams(layoutParams);
                    // The camera button, the rescan box and the AI help icon all route clicks to
                    // tabPage, which must implement View.OnClickListener.
                    tabPage.custom_camera_button = icon2.findViewById(R.id.cameraButton1);
                    tabPage.custom_camera_button.setFocusableInTouchMode(true);
                    tabPage.custom_camera_button.setOnClickListener(tabPage);
                    ConstraintLayout switch_btn_box = tabPage.findViewById(R.id.rescan_box);
                    switch_btn_box.setOnClickListener(tabPage);
                    tabLayout.getTabAt(2).setCustomView(icon2);

                    View icon3 = LayoutInflater.from(tabPage).inflate(R.layout.camerapage_tabbaricon4, tabLayout, false);
                    tabLayout.getTabAt(3).setCustomView(icon3);

                    View icon4 = LayoutInflater.from(tabPage).inflate(R.layout.camerapage_tabbaricon5, tabLayout, false);
                    tabLayout.getTabAt(4).setCustomView(icon4);
                    tabPage.aiHelpIcon = icon4.findViewById(R.id.ai_help);
                    tabPage.aiHelpIcon.setFocusableInTouchMode(true);
                    tabPage.aiHelpIcon.setOnClickListener(tabPage);

                }
                break;
            case 5:
                CameraPage filterPage = (CameraPage) target;
                String filterId = (String) payload;
                {
                    try {
                        // Runs on the GL thread when queued by modes 20 or 22. exposureMode
                        // records the id before applyFilter, so it is updated even if applyFilter
                        // throws.
                        filterPage.exposureMode = filterId;
                        filterPage.previewRenderer.applyFilter(filterId);

                    } catch (JSONException e) {
                        // Wraps JSONException unchecked so it propagates out of run() on the
                        // thread executing this task.
                        throw new RuntimeException(e);
                    }
                }
                break;
            case 6:
                CameraPage posePage = (CameraPage) target;
                PoseResult poseResult = (PoseResult) payload;
                {
                    // A null result does nothing: no overlay update and no speech.
                    if (poseResult != null) {
                        final int status = poseResult.status;
                        final int[] activeIndices = poseResult.values;
                        final int[][] keyPoints = poseResult.allKeyPoint;

                        posePage.templateBitmap.getWidth();
                        posePage.templateBitmap.getHeight();
                        posePage.poseOverlay.getWidth();
                        posePage.poseOverlay.getHeight();
                        Arrays.deepToString(keyPoints);
                        Arrays.toString(activeIndices);

                        // The overlay is redrawn only for a non-empty key-point array. The speech
                        // and status handling below still runs when the array is empty but not
                        // null.
                        if (keyPoints != null) {
                            if (keyPoints.length != 0) {
                                posePage.poseOverlay.activeIndices = activeIndices;
                                posePage.poseOverlay.keyPoints = keyPoints;
                                posePage.poseOverlay.invalidate();
                            }

                            long imageId = posePage.imageId;
                            FloatCallbacks poseCallbacks = new FloatCallbacks(posePage);
                            // -1 and -2 are the two statuses with fixed speech text. Every other
                            // status fetches template data for the page's current imageId.
                            if (status == -1) {
                                poseCallbacks.setSpeechText("姿势完美,不需要调整哦");
                            } else if (status == -2) {
                                poseCallbacks.setSpeechText("未检测到人像");
                            } else {
                                // The parser gets the status and the callbacks, so the
                                // asynchronous HTTP reply can turn the status into speech.
                                PostureIndexParser indexParser = new PostureIndexParser(status, poseCallbacks);
                                Request request = new Request.Builder()
                                        .url("http://api.posecam.example:9090/imagetemplate/get-picture-columns/"
                                                + imageId).build();
                                // enqueue returns at once, and the response arrives on an OkHttp
                                // worker thread through PrefsHelper mode 15.
                                new OkHttpClient().newCall(request).enqueue(new PrefsHelper(indexParser, 15));
                            }
                        }
                    }
                }
                break;
            case 7:
                ImageAvailableListener imageListener = (ImageAvailableListener) target;
                ImageReader imageReader = (ImageReader) payload;
                {
                    CameraPage cameraPage = imageListener.camera;
                    Semaphore cameraLock = cameraPage.cameraLock;
                    // try-with-resources closes the Image at the end of this block.
                    // acquireLatestImage returns null when no new frame is ready.
                    try (Image image = imageReader.acquireLatestImage()) {
                        if (image != null) {
                            // pendingFrames receives the frame width and droppedFrames the height.
                            // They are read back below as previewWidth and previewHeight.
                            imageListener.pendingFrames = image.getWidth();
                            imageListener.droppedFrames = image.getHeight();
                            byte[] nv21 = CameraPage.imageToNv21(cameraPage, image);

                            // A one-shot flag: clearing it before starting the encode means one
                            // rescan request triggers exactly one mode 0 encode.
                            if (cameraPage.rescanRequested) {
                                cameraPage.rescanRequested = false;
                                // 更新UI显示 图像比对中
                                cameraPage.runOnUiThread(() -> {
                                    cameraPage.rescan_btn_message.setText("图像比对中");
                                    cameraPage.rescan_btn_message.setCompoundDrawables(cameraPage.rescanLoadingDrawable, null, null, null);
                                });
                                CompletableFuture.runAsync(new FrameEncodeTask(imageListener, nv21, 0), Executors.newSingleThreadExecutor());
                            }

                            // floatShown is set by case 8 after audio is recorded. Clearing it
                            // here sends the next frame, with that audio, as one mode 1 encode on
                            // ioExecutor.
                            if (cameraPage.floatShown) {
                                cameraPage.floatShown = false;
                                cameraPage.ioExecutor.execute(new FrameEncodeTask(imageListener, nv21, 1));
                            }
                            // frameCounter is not changed in this method, so this block runs on
                            // every frame for which the counter is a multiple of 30.
                            if (cameraPage.frameCounter % 30 == 0) {
                                if (cameraPage.aiSwitchOn) {
                                    // Pose work needs converted bytes and positive dimensions. The
                                    // frame is queued, and a thread is started only when a
                                    // template bitmap is also loaded.
                                    if (nv21 != null && imageListener.pendingFrames > 0 && imageListener.droppedFrames > 0) {
                                        cameraPage.frameQueue.offer(nv21);
                                        try {
                                            String poseModelPath = cameraPage.poseModelPath;
                                            int previewHeight = imageListener.droppedFrames;
                                            int previewWidth = imageListener.pendingFrames;
                                            if (cameraPage.aiSwitchOn && cameraPage.templateBitmap != null) {
                                                new Thread(new PoseProcessingRunnable(cameraPage, previewHeight, previewWidth, nv21, poseModelPath)).start();
                                            }

                                        } catch (Exception e) {
                                        } finally {
                                            // The finally block releases cameraLock whenever this
                                            // branch is entered, even if starting the thread
                                            // throws.
                                            cameraLock.release();
                                        }
                                    }
                                }
                                // The mode 1 UI update is posted to the main looper on every
                                // 30th-frame pass, whether or not the AI switch is on.
                                new Handler(Looper.getMainLooper()).post(new CameraUiUpdater(imageListener, 1));
                            }
                        }
                    }
                }
                break;
            case 8:
                FloatCallbacks audioCallbacks = (FloatCallbacks) payload;
                String audioBase64 = (String) target;
                {
                    CameraPage parent = audioCallbacks.page;
                    // Stores the recording on the camera page for the encode task that case 7
                    // starts once floatShown is seen.
                    parent.audioBase64 = audioBase64;
                    String msg = audioBase64.substring(Math.max(0, audioBase64.length() - 100), audioBase64.length());
                    parent.floatShown = true;
                    // TaskRunnable mode 7 runs 500 ms later on the Looper of the thread running
                    // this task, here the UI thread.
                    new Handler().postDelayed(new TaskRunnable(audioCallbacks, 7), 500);
                }
                break;
            case 9:
                DownloadCallback voiceCallback = (DownloadCallback) target;
                String voiceText = (String) payload;
                {
                    CameraPage ctx = (CameraPage) voiceCallback.context;
                    // Appends rather than replaces, so voiceText accumulates across callbacks
                    // until something else clears it.
                    ctx.voiceText.append(voiceText);
                    CameraPage.updateXiaohuiLogo(ctx, true);
                    Handler handler = new Handler();
                    // The voice tip runs 300 ms later, after the logo has been switched on.
                    handler.postDelayed(
                            new CameraVoiceTipRunnable(voiceCallback, 4, (byte) 0),
                            300);

                }
                break;
            case 10:
                PhotoListCallback photoListCallback = (PhotoListCallback) target;
                ArrayList<MyPagePhoto> listPhotos = (ArrayList<MyPagePhoto>) payload;
                {
                    // Same snapshot, append and diff as case 1, but without Glide preloading.
                    ArrayList<MyPagePhoto> oldList = new ArrayList<>(photoListCallback.fragment.items);
                    photoListCallback.fragment.items.addAll(listPhotos);

                    for (MyPagePhoto item : listPhotos) {
                        String url = item.path;
                    }

                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                            new MyPagePhotoDiffCallback(oldList, photoListCallback.fragment.items));
                    result.dispatchUpdatesTo(photoListCallback.fragment.adapter);

                    // total counts non-empty batches. An empty batch copies total into offset and
                    // shows a no-more-data toast. loading is cleared on both paths.
                    if (!listPhotos.isEmpty()) {
                        photoListCallback.fragment.total++;
                    } else {
                        photoListCallback.fragment.offset = photoListCallback.fragment.total;
                        Toast.makeText(photoListCallback.fragment.getContext(), "没有更多数据了",
                                Toast.LENGTH_SHORT).show();
                    }
                    photoListCallback.fragment.loading = false;
                }
                break;
            case 11:
                BotMessageViewHolder chatHolder = (BotMessageViewHolder) target;
                Context chatContext = (Context) payload;
                {
                    // Defers ChatTask mode 0 by 20 ms on the current thread's Looper.
                    new Handler().postDelayed(new ChatTask(chatHolder, chatContext, 0), 20L);
                }
                break;
            case 12:
                ActionRunnable errorAction = (ActionRunnable) target;
                Context errorContext = (Context) payload;
                {
                    ChatResponseHandler responseHandler = (ChatResponseHandler) errorAction.source;
                    // Only a ChatPage context is handled; any other context does nothing.
                    if (errorContext instanceof ChatPage) {
                        ChatPage chatPage = (ChatPage) errorContext;
                        // The order matters: the last message is replaced first, then flagged as
                        // streaming, the recommendation text is fetched, and it is finally marked
                        // as an error and redrawn. get(size - 1) requires at least one message and
                        // throws on an empty list.
                        chatPage.replaceLastMessage(1, null);
                        BotMessageViewHolder viewHolder = (BotMessageViewHolder) responseHandler.context;
                        ChatMessageAdapter messageAdapter = viewHolder.owner;
                        ChatMessageAdapter adapter = viewHolder.owner;
                        messageAdapter.messages.get(messageAdapter.messages.size() - 1).isStreaming = true;
                        chatPage.fetchRecommendation("网络连接有问题或服务器出现问题！");
                        adapter.messages.get(adapter.messages.size() - 1).isError = true;
                        adapter.notifyItemChanged(adapter.messages.size() - 1);
                        // Shows a toast asking the user to check their network settings.
                        AppUtils.showToast(errorContext, "请检测网络设置");
                    }
                }
                break;
            case 13:
                ChatPage historyPage = (ChatPage) target;
                ArrayList<ChatMessage> historyMessages = (ArrayList<ChatMessage>) payload;
                {
                    // 更新UI线程
                    historyPage.messages.clear(); // 先清空消息列表
                    historyPage.messages.addAll(historyMessages);
                    // The whole list is rebound, because the history replaces, rather than
                    // extends, the current messages.
                    historyPage.messageAdapter.notifyDataSetChanged();
                    // An empty historyMessages makes both the reply index and the scroll position -1.
                    historyPage.messageAdapter.fetchReply(historyPage.messageAdapter.messages.size() - 1);
                    int lastPos = historyPage.messageAdapter.messages.size() - 1;
                    historyPage.messageList.scrollToPosition(lastPos);
                }
                break;
            case 14:
                ChatTaskHandler chatHandler = (ChatTaskHandler) target;
                Exception chatError = (Exception) payload;
                {
                    ChatPage chatPage = (ChatPage) chatHandler.target;
                    // getMessage() may be null, and string concatenation then shows "Error: null".
                    Toast.makeText(chatPage, "Error: " + chatError.getMessage(),
                            Toast.LENGTH_SHORT).show();

                    // Update the last message to show error
                    if (chatPage.messageAdapter.messages.size() > 0) {
                        ChatMessage lastMsg = (ChatMessage) chatPage.messageAdapter.getMessages().get(chatPage.messageAdapter.messages.size() - 1);
                        chatPage.messageAdapter.updateLastBotMessage(lastMsg.text + "\n[Error occurred]", true);
                    }
                }
                break;
            case 15:
                ((DispatchQueue) target).dispatchAndEnqueue(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (Runnable) payload);
                break;
            case 16:
                PrefsHelper deleteHelper = (PrefsHelper) target;
                JSONObject deleteResponse = (JSONObject) payload;
                {
                    // optString returns an empty string when "msg" is absent, so the toast may be
                    // blank.
                    String message = deleteResponse.optString("msg");
                    MainDrawerFragment owner = (MainDrawerFragment) deleteHelper.target;
                    AppUtils.showToast(owner.getContext(), message);

                    // Logout, the layout switch and re-enabling the cancel-account button all
                    // happen only when the host activity is a MyPage.
                    if (owner.getActivity() instanceof MyPage) {
                        MyPage activity = (MyPage) owner.getActivity();
                        // The profile fragment is looked up by its tag "content_fra". It is logged
                        // out only if it exists, but the layout update runs either way.
                        ProfileFragment profileFragment = (ProfileFragment) activity.getSupportFragmentManager()
                                .findFragmentByTag("content_fra");
                        if (profileFragment != null) {
                            profileFragment.logout();
                        }
                        activity.updateContentLayout(true);
                        owner.cancelAccountButton.setEnabled(true);

                    }
                }
                break;
            case 17:
                ((PhotoListConsumer) target).accept((List<MyPagePhoto>) payload);
                break;
            case 18:
                ChatTaskHandler favHandler = (ChatTaskHandler) target;
                PhotoListConsumer photoConsumer = (PhotoListConsumer) payload;
                {
                    FavDaoSet dao = (FavDaoSet) favHandler.payload;
                    // Takes no bind arguments. It must be released once the cursor is done with,
                    // which the finally block below does.
                    RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM favorite_photos",0);
                    RoomDatabase database = dao.database;
                    // Room throws here if called inside a suspending transaction, before any query
                    // runs.
                    database.assertNotSuspendingTransaction();
                    ArrayList<PhotoRecord> photoList;
                    Cursor cursor = DBUtil.query(database, sql, false, null);

                    try {
                        // Columns are looked up by name. A missing column throws
                        // IllegalArgumentException before any row is read.
                        int colFilename = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        int colTemplateId = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
                        int colImageId = CursorUtil.getColumnIndexOrThrow(cursor, "imageId");
                        // The initial capacity comes from the row count, so the list does not need
                        // to grow while rows are read.
                        photoList = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            PhotoRecord photo = new PhotoRecord();
                            // A NULL image column is kept as a null imagePath rather than an empty
                            // string.
                            if (cursor.isNull(colFilename)) photo.imagePath = null;
                            else photo.imagePath = cursor.getString(colFilename);

                            // The templateId column is stored in templateId and imageId in
                            // imageId; keep this pairing if the fields are renamed.
                            photo.templateId = cursor.getLong(colTemplateId);
                            photo.imageId = cursor.getLong(colImageId);

                            photoList.add(photo);
                        }
                    } finally {
                        // The cursor and the query are released even when a column lookup or a row
                        // read throws.
                        cursor.close();
                        sql.release();
                    }

                    // Each PhotoRecord becomes a MyPagePhoto through PhotoMapper(1), with the
                    // database order kept.
                    List<MyPagePhoto> result = (List<MyPagePhoto>) photoList.stream()
                            .map(new PhotoMapper(1))
                            .collect(Collectors.toList());
                    // The result is handed back on the main looper as a mode 17 task, so the
                    // consumer runs on the UI thread.
                    new Handler(Looper.getMainLooper())
                            .post(new DispatchTask(photoConsumer, result, 17));
                }
                break;
            case 19:
                FilterZipTestPage testPage = (FilterZipTestPage) target;
                UnzipProgressListener copyListener = (UnzipProgressListener) payload;
                {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    // Asset path relative to the APK assets root; open throws IOException if it is
                    // absent.
                    String file = "Image/test.png";

                    try {
                        inputStream = testPage.getAssets().open(file);

                        // 目标目录
                        File outputDir = testPage.getDataDir();
                        // Each run writes the same file name in the app's data directory,
                        // replacing the previous copy.
                        File outputFile = new File(outputDir, "copied.png");
                        Objects.toString(testPage.getDataDir());

                        outputStream = new FileOutputStream(outputFile);

                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // asset.
                        byte[] copyBuffer = new byte[4096];
                        int read;
                        while ((read = inputStream.read(copyBuffer)) != -1) {
                            outputStream.write(copyBuffer, 0, read);
                        }
                        String path = outputFile.getAbsolutePath();

                        // On success, the absolute path goes to the UI thread as a mode 24 task.
                        copyListener.page.runOnUiThread(new DispatchTask(copyListener, path,24));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // 显示错误Toast
                        copyListener.page.runOnUiThread(new DispatchTask(copyListener, e,23));
                    } finally {
                        try {
                            // Both streams are closed independently of whether the copy succeeded.
                            // If closing the input throws, the output close is skipped.
                            if (inputStream != null) inputStream.close();
                            if (outputStream != null) outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 20:
                FilterStyleAdapter adapter = (FilterStyleAdapter) target;
                FilterInfo info = (FilterInfo) payload;
                {
                    CameraPage ctx = (CameraPage) adapter.context;
                    // Queued on the GL thread as a mode 5 task, so applyFilter runs where the GL
                    // context is current. The seekbar is shown on the calling thread right away.
                    ctx.glSurfaceView.queueEvent(new DispatchTask(ctx,info.filterId,5));
                    ctx.showFilterSeekbar();
                }
                break;
            case 21:
                FilterDownloadCallback failedDownload = (FilterDownloadCallback) target;
                String failureMessage = (String) payload;
                {
                    // Shows the failure message as given, without any prefix.
                    Toast.makeText(failedDownload.host.context, failureMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case 22:
                FilterDownloadCallback finishedDownload = (FilterDownloadCallback) target;
                FilterInfo downloadedFilter = (FilterInfo) payload;
                {
                    Context ctx = finishedDownload.host.context;
                    Toast.makeText(ctx, downloadedFilter.filterName, Toast.LENGTH_SHORT).show();
                    // The toast shows for any host context, but the filter is applied only when
                    // the host is a CameraPage.
                    if (ctx instanceof CameraPage){
                        CameraPage cameraPage = (CameraPage) ctx;
                        cameraPage.glSurfaceView.queueEvent(new DispatchTask(cameraPage,downloadedFilter.filterId,5));
                        cameraPage.showFilterSeekbar();
                    }
                }
                break;
            case 23:
                UnzipProgressListener copyFailListener = (UnzipProgressListener) target;
                IOException copyError = (IOException) payload;
                {
                    Toast.makeText(copyFailListener.page.getApplicationContext(), "文件复制失败: " + copyError.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case 24:
                UnzipProgressListener copyDoneListener = (UnzipProgressListener) target;
                String copiedPath = (String) payload;
                {
                    FilterZipTestPage ctx = copyDoneListener.page;
                    Toast.makeText(ctx.getApplicationContext(), "文件复制成功到: " + copiedPath, Toast.LENGTH_LONG).show();
                    // decodeFile returns null for an unreadable file, and setImageBitmap(null)
                    // then clears the view.
                    Bitmap bitmap = BitmapFactory.decodeFile(copiedPath);
                    ctx.testPicView.setImageBitmap(bitmap);
                }
                break;
            case 25:
                FragmentCallback nextPageCallback = (FragmentCallback) target;
                ArrayList<MyWorksPhoto> nextPagePhotos = (ArrayList<MyWorksPhoto>) payload;
                {
                    FindIdeaWorksFragment f = nextPageCallback.fragment;
                    // On an empty batch isLoading is not reset here, and pageCount records the
                    // page reached.
                    if (!nextPagePhotos.isEmpty()) {
                        // The start position is taken before appending, so the reported range
                        // covers exactly the new items.
                        int startPos = f.photos.size();
                        f.photos.addAll(nextPagePhotos);
                        f.adapter.notifyItemRangeInserted(startPos, nextPagePhotos.size());
                        // nextPage advances only for a non-empty batch, so it counts pages
                        // actually received.
                        f.nextPage++;
                        f.isLoading = false;
                    } else {
                        Toast.makeText(f.getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        f.pageCount = f.nextPage;
                    }
                }
                break;
            case 26:
                FragmentCallback firstPageCallback = (FragmentCallback) target;
                ArrayList<MyWorksPhoto> firstPagePhotos = (ArrayList<MyWorksPhoto>) payload;
                {
                    FindIdeaWorksFragment f = firstPageCallback.fragment;
                    f.isLoading = false;
                    f.photos.addAll(firstPagePhotos);
                    // The inserted range is reported from where the new batch now starts, with its
                    // size: after the placeholder alone that is position 1.
                    f.adapter.notifyItemRangeInserted(f.photos.size() - firstPagePhotos.size(), firstPagePhotos.size());
                    RecyclerView.LayoutManager lm = f.layoutManager;
                    RecyclerView recyclerView = f.recyclerView;

                    // 按一屏可见行数估算 item 缓存数量
                    int availableHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                    View item = lm.getChildAt(0);
                    int itemHeight = (item != null) ? item.getHeight() : 150;
                    int requiredRows = (int) Math.ceil(availableHeight * 1.0 / itemHeight);
                    int safeRows = requiredRows == 0 ? 40 : requiredRows;
                    int targetSize = Math.max(10, Math.min(safeRows * 5, 60));

                    ActivityManager am = (ActivityManager) f.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    boolean isLowRamDevice = am.isLowRamDevice();

                    if (isLowRamDevice) {
                        targetSize = Math.min(targetSize, 30);
                    }

                    // Same sizing as case 2. Example: 600 px available with 200 px rows gives 3
                    // rows × 5 = 15, which is kept because it lies within [10, 60].
                    f.viewCacheSize = targetSize;
                    recyclerView.setItemViewCacheSize(targetSize);
                }
                break;
            case 27:
                FloatingWindowHelper.c((FloatingWindowHelper.CreateCallback) target, (FloatingWindowHelper) payload);
                break;
            case 28:
                FloatingWindowHelper.b((FloatingWindowHelper) target, (ParentFrameLayout) payload);
                break;
            default:
                // Reached for every mode value without its own case.
                FavPageCallback favCallback = (FavPageCallback) target;
                ArrayList<MyPagePhoto> favPhotos = (ArrayList<MyPagePhoto>) payload;
                {
                    ManageFavPage favPage = favCallback.page;
                    // Cleared before the list grows, so anything checking initialized sees false
                    // while the first batch is inserted.
                    favPage.initialized = false;
                    favPage.favoriteList.addAll(favPhotos);
                    // Reports the batch as inserted at position 0 with the batch's length,
                    // whatever the list held before.
                    favPage.adapter.notifyItemRangeInserted(0, favPhotos.size());

                    RecyclerView.LayoutManager lm = favPage.gridLayoutManager;
                    RecyclerView recyclerView = favPage.recyclerView;

                    // 按一屏可见行数估算 item 缓存数量
                    int availableHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                    View item = lm.getChildAt(0);
                    int itemHeight = (item != null) ? item.getHeight() : 150;
                    int requiredRows = (int) Math.ceil(availableHeight * 1.0 / itemHeight);
                    int safeRows = requiredRows == 0 ? 40 : requiredRows;
                    int targetSize = Math.max(10, Math.min(safeRows * 5, 60));

                    // favPage is itself a Context, so the system service is requested from it
                    // directly rather than through getActivity().
                    ActivityManager am = (ActivityManager) favPage.getSystemService(Context.ACTIVITY_SERVICE);
                    boolean isLowRamDevice = am.isLowRamDevice();

                    if (isLowRamDevice) {
                        targetSize = Math.min(targetSize, 30);
                    }

                    // pageNumber receives the same value passed to setItemViewCacheSize, capped at
                    // 30 on low-RAM devices.
                    favPage.pageNumber = targetSize;
                    recyclerView.setItemViewCacheSize(targetSize);
                }
                break;
        }
    }
}
