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

/**
 * Single Runnable that switches on mode and casts target and payload to the types that mode
 * expects. A mismatched pair fails with ClassCastException only when run() executes, and any mode
 * outside 0 to 28 falls into default, which expects a FavPageCallback.
 */
public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target, payload;

    /**
     * Mode is fixed at 8, and the arguments are stored crosswise: the callbacks go into payload
     * and the text into target, which is how case 8 reads them back.
     */
    public DispatchTask(FloatCallbacks callbacks, String text){
        this.mode = 8;
        this.payload = callbacks;
        this.target = text;
    }

    public DispatchTask(Object target, Object payload, int mode){
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    /**
     * p_1 and p_2 are accepted but not stored; this constructor always builds a mode-6 task.
     */
    public DispatchTask(CameraPage requester, PoseResult info, int p_1, int p_2){
        this.mode = 6;
        this.target = requester;
        this.payload = info;
    }

    @Override
    public final void run() {
        switch(mode){
            case 0:
                AudioRecorder r0 = (AudioRecorder) target;
                FloatCallbacks c0 = (FloatCallbacks) payload;

                byte[] buffer = new byte[r0.bufferSize];

                // The loop ends when recording is cleared or the thread is interrupted. Zero or
                // negative read results are skipped rather than written.
                while (r0.recording && !Thread.currentThread().isInterrupted()) {
                    int read = r0.recorder.read(buffer, 0, r0.bufferSize);
                    if (read > 0) {
                        r0.buffer.write(buffer, 0, read);
                    }
                }
                String base64Audio = null;
                // Nothing is posted for an empty capture, so the mode-8 callback runs only when
                // audio was actually read.
                if (r0.buffer.size() > 0) {
                    base64Audio = Base64.encodeToString(r0.buffer.toByteArray(), Base64.NO_WRAP);
                    DispatchTask r = new DispatchTask(c0, base64Audio);
                    c0.page.runOnUiThread(r);
                }
                break;
            case 1:
                ContentLoadCallback c1 = (ContentLoadCallback) target;
                ArrayList<MyPagePhoto> p1 = (ArrayList<MyPagePhoto>) payload;
                {
                    // The old list must be copied before addAll so DiffUtil compares before and
                    // after; a copy taken afterwards would yield an empty diff.
                    ArrayList<MyPagePhoto> oldList1 = new ArrayList<>(c1.owner.photos);
                    c1.owner.photos.addAll(p1);

                    for (MyPagePhoto item : p1) {
                        String url = item.path;
                        // Preloading happens only when the header image exists, and it uses that
                        // view's size so the cached data matches the later request.
                        if (c1.owner.headerImage != null) {
                            int width = c1.owner.headerImage.getWidth();
                            int height = c1.owner.headerImage.getHeight();

                            RequestBuilder<File> requestBuilder = Glide.with(c1.owner.getContext())
                                    .downloadOnly().load(url).override(width, height);

                            requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA).preload(width, height);
                        }
                    }
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                            new MyPagePhotoDiffCallback(oldList1, c1.owner.photos));
                    result.dispatchUpdatesTo(c1.owner.adapter);


                    // An empty batch marks the end: p2Total is set to the current index and no
                    // page advance happens. The loading flag is cleared on both paths so the next
                    // request can start.
                    if (!p1.isEmpty()) {
                        c1.owner.loadState++;
                    } else {
                        c1.owner.pageCount = c1.owner.loadState;
                        Toast.makeText(c1.owner.getContext(), "没有更多数据了",
                                Toast.LENGTH_SHORT).show();
                    }
                    c1.owner.loading = false;
                }
                break;
            case 2:
                PrefsHelper c2 = (PrefsHelper) target;
                ArrayList<MyPagePhoto> p2 = (ArrayList<MyPagePhoto>) payload;
                {
                    // new Handler() binds to the calling thread's Looper, so this case must run on
                    // a thread that has one.
                    new Handler().postDelayed(new DelayedHolderUpdater(c2), 200L);

                    MyPhotosFragment c = (MyPhotosFragment) c2.target;
                    c.loading = false;
                    c.photos.addAll(p2);

                    c.adapter.notifyItemRangeInserted(0, p2.size());

                    RecyclerView.LayoutManager lm = c.layoutManager;
                    RecyclerView recyclerView = c.recyclerView;

                    // 按一屏可见行数估算 item 缓存数量
                    int availableHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                    // Worked example: a height of 1200 with 150-pixel items gives 8 rows, times 5
                    // is 40, inside the 10 to 60 clamp. Before layout, a height of 0 gives 0 rows,
                    // which becomes 40 rows, then 200, clamped to 60. A missing first child falls
                    // back to a height of 150.
                    View item = lm.getChildAt(0);
                    int itemHeight = (item != null) ? item.getHeight() : 150;
                    int requiredRows = (int) Math.ceil(availableHeight * 1.0 / itemHeight);
                    int safeRows = requiredRows == 0 ? 40 : requiredRows;
                    int targetSize = Math.max(10, Math.min(safeRows * 5, 60));

                    ActivityManager am = (ActivityManager) c.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    boolean isLowRamDevice = am.isLowRamDevice();

                    if (isLowRamDevice) {
                        // Low-RAM devices cap the cache at 30, so the final range there is 10 to
                        // 30.
                        targetSize = Math.min(targetSize, 30);
                    }

                    // pageIndex1 receives the same value as the view cache size.
                    c.pageIndex = targetSize;
                    recyclerView.setItemViewCacheSize(targetSize);
                }
                break;
            case 3:
                RecordButtonListener c3 = (RecordButtonListener) target;
                View p3 = (View) payload;
                {
                    Fragment fragment = c3.owner;

                    // requireContext throws once the fragment is detached, so the GIF load is
                    // guarded by isAdded.
                    if (fragment.isAdded()) {
                        // 获取目标尺寸
                        int targetWidth = p3.getWidth();
                        int targetHeight = p3.getHeight();
                        // A zero width or height means the view has not been laid out yet. The
                        // load is skipped, and nothing here retries it.
                        if (targetWidth == 0 || targetHeight == 0) return;
                        // 加载 GIF 并调整尺寸
                        Glide.with(fragment.requireContext())
                                .asGif() // 强制作为 GIF 加载
                                .load(R.drawable.audio_animation) // GIF 资源
                                .override(targetWidth, targetHeight) // 调整尺寸
                                .centerCrop() // 裁剪保持比例
                                .into((ImageView) p3); // 显示到控件
                    }
                }
                break;
            case 4:
                CameraPage c4 = (CameraPage) target;
                TabLayout p4 = (TabLayout) payload;
                {
                    // Tabs 0 to 4 must already exist, because getTabAt returns null for a missing
                    // index. Inflating with a parent but without attaching gives each view layout
                    // params the tab can keep.
                    View icon0 = LayoutInflater.from(c4).inflate(R.layout.camerapage_tabbaricon1, p4, false);
                    p4.getTabAt(0).setCustomView(icon0);

                    View icon1 = LayoutInflater.from(c4).inflate(R.layout.camerapage_tabbaricon6, p4, false);
                    p4.getTabAt(1).setCustomView(icon1);

                    View icon2 = LayoutInflater.from(c4).inflate(R.layout.camerapage_tabbaricon3, p4, false);
                    // These layout params come from inflating against p4, so they are present
                    // here.
                    ViewGroup.LayoutParams layoutParams = icon2.getLayoutParams();
                    // Adding 0.5 before the int cast rounds to nearest: a 1080-pixel width gives
                    // 259.2 + 0.5, which truncates to 259.
                    layoutParams.width = (int)(AppUtils.getRealWidth(c4) * 0.24 + 0.5);
                    layoutParams.height = (int)(AppUtils.getRealHeight(c4) * 0.1 + 0.5);
                    icon2.setLayoutParams(layoutParams);
                    c4.custom_camera_button = icon2.findViewById(R.id.cameraButton1);
                    c4.custom_camera_button.setFocusableInTouchMode(true);
                    c4.custom_camera_button.setOnClickListener(c4);
                    ConstraintLayout switch_btn_box = c4.findViewById(R.id.rescan_box);
                    switch_btn_box.setOnClickListener(c4);
                    p4.getTabAt(2).setCustomView(icon2);

                    View icon3 = LayoutInflater.from(c4).inflate(R.layout.camerapage_tabbaricon4, p4, false);
                    p4.getTabAt(3).setCustomView(icon3);

                    View icon4 = LayoutInflater.from(c4).inflate(R.layout.camerapage_tabbaricon5, p4, false);
                    p4.getTabAt(4).setCustomView(icon4);
                    c4.aiHelpIcon = icon4.findViewById(R.id.ai_help);
                    c4.aiHelpIcon.setFocusableInTouchMode(true);
                    c4.aiHelpIcon.setOnClickListener(c4);

                }
                break;
            case 5:
                CameraPage c5 = (CameraPage) target;
                String p5 = (String) payload;
                {
                    // applyFilter declares JSONException, which is rethrown unchecked because
                    // run() cannot throw checked exceptions. This case runs on the GL thread
                    // through queueEvent in cases 20 and 22.
                    try {
                        c5.exposureMode = p5;
                        c5.previewRenderer.applyFilter(p5);

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
            case 6:
                CameraPage c6 = (CameraPage) target;
                PoseResult p6 = (PoseResult) payload;
                {
                    if (p6 != null) {
                        final int status = p6.status;
                        final int[] activeIndices = p6.values;
                        final int[][] keyPoints = p6.allKeyPoint;

                        c6.templateBitmap.getWidth();
                        c6.templateBitmap.getHeight();
                        c6.poseOverlay.getWidth();
                        c6.poseOverlay.getHeight();
                        Arrays.deepToString(keyPoints);
                        Arrays.toString(activeIndices);

                        // The overlay is redrawn only for a non-empty key-point array. The status
                        // handling below still runs for an empty array but is skipped entirely
                        // when keyPoints is null.
                        if (keyPoints != null) {
                            if (keyPoints.length != 0) {
                                c6.poseOverlay.activeIndices = activeIndices;
                                c6.poseOverlay.keyPoints = keyPoints;
                                c6.poseOverlay.invalidate();
                            }

                            long imageId = c6.imageId;
                            FloatCallbacks c = new FloatCallbacks(c6);
                            // Status -1 and -2 produce fixed speech. Any other status is handed to
                            // the parser together with the template columns fetched by imageId.
                            if (status == -1) {
                                c.setSpeechText("姿势完美,不需要调整哦");
                            } else if (status == -2) {
                                c.setSpeechText("未检测到人像");
                            } else {
                                PostureIndexParser pip = new PostureIndexParser(status, c);
                                Request request = new Request.Builder()
                                        .url("http://api.posecam.example:9090/imagetemplate/get-picture-columns/"
                                                + imageId).build();
                                new OkHttpClient().newCall(request).enqueue(new PrefsHelper(pip, 15));
                            }
                        }
                    }
                }
                break;
            case 7:
                ImageAvailableListener c7 = (ImageAvailableListener) target;
                ImageReader p7 = (ImageReader) payload;
                {
                    CameraPage cp = c7.camera;
                    Semaphore cameraLock = cp.cameraLock;
                    // try-with-resources closes every acquired Image, which returns its buffer to
                    // the ImageReader; acquireLatestImage also discards older queued frames, so
                    // only the newest frame is processed.
                    try (Image image = p7.acquireLatestImage()) {
                        if (image != null) {
                            // These two fields receive the frame width and height; the 30-frame
                            // check and the pose thread read them back as width and height.
                            c7.pendingFrames = image.getWidth();
                            c7.droppedFrames = image.getHeight();
                            byte[] nv21 = CameraPage.imageToNv21(cp, image);

                            // The flag is cleared before the work is dispatched, so one request
                            // consumes exactly one frame, and a later frame cannot start a second
                            // comparison.
                            if (cp.rescanRequested) {
                                cp.rescanRequested = false;
                                // 更新UI显示 图像比对中
                                cp.runOnUiThread(() -> {
                                    cp.rescan_btn_message.setText("图像比对中");
                                    cp.rescan_btn_message.setCompoundDrawables(cp.rescan_drawable8, null, null, null);
                                });
                                // Each rescan request creates its own single-thread executor for
                                // the encode task.
                                CompletableFuture.runAsync(new FrameEncodeTask(c7, nv21, 0), Executors.newSingleThreadExecutor());
                            }

                            if (cp.floatShown) {
                                cp.floatShown = false;
                                cp.ioExecutor.execute(new FrameEncodeTask(c7, nv21, 1));
                            }
                            // Only every 30th frame is considered here, and frameCounter is not
                            // advanced in this method. The UI post below runs on those frames
                            // whether or not the AI switch is on.
                            if (cp.frameCounter % 30 == 0) {
                                if (cp.aiSwitchOn) {
                                    if (nv21 != null && c7.pendingFrames > 0 && c7.droppedFrames > 0) {
                                        cp.frameQueue.offer(nv21);
                                        try {
                                            String posemodelpath = cp.poseModelPath;
                                            int previewHeight = c7.droppedFrames;
                                            int previewWidth = c7.pendingFrames;
                                            // aiSwitchOn is checked again next to the template,
                                            // and a missing templateBitmap skips pose processing
                                            // even though the frame has already been queued.
                                            if (cp.aiSwitchOn && cp.templateBitmap != null) {
                                                new Thread(new PoseProcessingRunnable(cp, previewHeight, previewWidth, nv21, posemodelpath)).start();
                                            }

                                        } catch (Exception e) {
                                        } finally {
                                            cameraLock.release();
                                        }
                                    }
                                }
                                new Handler(Looper.getMainLooper()).post(new CameraUiUpdater(c7, 1));
                            }
                        }
                    }
                }
                break;
            case 8:
                FloatCallbacks c8 = (FloatCallbacks) payload;
                // The text sits in target, per the two-argument constructor.
                String p8 = (String) target;
                {
                    CameraPage parent = c8.page;
                    parent.audioBase64 = p8;
                    String msg = p8.substring(Math.max(0, p8.length() - 100), p8.length());
                    parent.floatShown = true;
                    // Mode 8 is posted via runOnUiThread in case 0, so this Handler binds to the
                    // main Looper.
                    new Handler().postDelayed(new TaskRunnable(c8, 7), 500);
                }
                break;
            case 9:
                DownloadCallback c9 = (DownloadCallback) target;
                String p9 = (String) payload;
                {
                    CameraPage ctx = (CameraPage) c9.context;
                    ctx.voiceText.append(p9);
                    CameraPage.updateXiaohuiLogo(ctx, true);
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new CameraVoiceTipRunnable(c9, 4, (byte) 0),
                            300);

                }
                break;
            case 10:
                PhotoListCallback c10 = (PhotoListCallback) target;
                ArrayList<MyPagePhoto> p10 = (ArrayList<MyPagePhoto>) payload;
                {
                    // Snapshot before adding, for the same reason as case 1.
                    ArrayList<MyPagePhoto> oldList = new ArrayList<>(c10.fragment.items);
                    c10.fragment.items.addAll(p10);

                    for (MyPagePhoto item : p10) {
                        String url = item.path;
                    }

                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                            new MyPagePhotoDiffCallback(oldList, c10.fragment.items));
                    result.dispatchUpdatesTo(c10.fragment.adapter);

                    if (!p10.isEmpty()) {
                        c10.fragment.total++;
                    } else {
                        c10.fragment.offset = c10.fragment.total;
                        Toast.makeText(c10.fragment.getContext(), "没有更多数据了",
                                Toast.LENGTH_SHORT).show();
                    }
                    c10.fragment.loading = false;
                }
                break;
            case 11:
                ChatViewHolder c11 = (ChatViewHolder) target;
                Context p11 = (Context) payload;
                {
                    new Handler().postDelayed(new ChatTask(c11, p11, 0), 20L);
                }
                break;
            case 12:
                ActionRunnable c12 = (ActionRunnable) target;
                Context p12 = (Context) payload;
                {
                    ChatResponseHandler c = (ChatResponseHandler) c12.source;
                    // Only ChatPage contexts are handled; any other context leaves the messages
                    // untouched.
                    if (p12 instanceof ChatPage) {
                        ChatPage cp = (ChatPage) p12;
                        cp.replaceLastMessage(1, null);
                        ChatViewHolder cvh = (ChatViewHolder) c.context;
                        ChatMessageAdapter cma = cvh.owner;
                        ChatMessageAdapter adapter = cvh.owner;
                        // The message list must be non-empty here, because the last index is read
                        // without a check.
                        cma.messages.get(cma.messages.size() - 1).isStreaming = true;
                        cp.fetchRecommendation("网络连接有问题或服务器出现问题！");
                        adapter.messages.get(adapter.messages.size() - 1).isError = true;
                        adapter.notifyItemChanged(adapter.messages.size() - 1);
                        AppUtils.showToast(p12, "请检测网络设置");
                    }
                }
                break;
            case 13:
                ChatPage c13 = (ChatPage) target;
                ArrayList<ChatMessage> p13 = (ArrayList<ChatMessage>) payload;
                {
                    // 更新UI线程
                    c13.messages.clear(); // 先清空消息列表
                    c13.messages.addAll(p13);
                    c13.messageAdapter.notifyDataSetChanged();
                    // An empty p13 makes both the reply index and the scroll position -1.
                    c13.messageAdapter.fetchReply(c13.messageAdapter.messages.size() - 1);
                    int lastPos = c13.messageAdapter.messages.size() - 1;
                    c13.messageList.scrollToPosition(lastPos);
                }
                break;
            case 14:
                ChatTaskHandler c14 = (ChatTaskHandler) target;
                Exception p14 = (Exception) payload;
                {
                    ChatPage c = (ChatPage) c14.target;
                    Toast.makeText(c, "Error: " + p14.getMessage(),
                            Toast.LENGTH_SHORT).show();

                    // Update the last message to show error
                    if (c.messageAdapter.messages.size() > 0) {
                        ChatMessage lastMsg = (ChatMessage) c.messageAdapter.getMessages().get(c.messageAdapter.messages.size() - 1);
                        c.messageAdapter.updateLastBotMessage(lastMsg.text + "\n[Error occurred]", true);
                    }
                }
                break;
            case 15:
                ((DispatchQueue) target).dispatchAndEnqueue(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (Runnable) payload);
                break;
            case 16:
                PrefsHelper c16 = (PrefsHelper) target;
                JSONObject p16 = (JSONObject) payload;
                {
                    // optString returns an empty string when "msg" is absent, so the toast may be
                    // blank.
                    String message16 = p16.optString("msg");
                    MainDrawerFragment owner = (MainDrawerFragment) c16.target;
                    AppUtils.showToast(owner.getContext(), message16);

                    // Logout and layout refresh happen only when the host is MyPage; otherwise
                    // only the toast is shown and the button is not re-enabled.
                    if (owner.getActivity() instanceof MyPage) {
                        MyPage activity = (MyPage) owner.getActivity();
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
                ChatTaskHandler c18 = (ChatTaskHandler) target;
                PhotoListConsumer p18 = (PhotoListConsumer) payload;
                {
                    FavDaoSet dao = (FavDaoSet) c18.payload;
                    RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM favorite_photos",0);
                    RoomDatabase database = dao.database;
                    // Room's guard against running this query inside a suspending transaction.
                    database.assertNotSuspendingTransaction();
                    ArrayList<PhotoRecord> photoList;
                    Cursor cursor = DBUtil.query(database, sql, false, null);

                    try {
                        int colFilename = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        int colTemplateId = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
                        int colImageId = CursorUtil.getColumnIndexOrThrow(cursor, "imageId");
                        photoList = new ArrayList<>(cursor.getCount());

                        while(cursor.moveToNext()) {
                            PhotoRecord photo = new PhotoRecord();
                            // A NULL image column is kept as a null name rather than an empty
                            // string.
                            if (cursor.isNull(colFilename)) photo.name = null;
                            else photo.name = cursor.getString(colFilename);

                            // The templateId column is stored in dateTaken and imageId in
                            // fileSize; keep this pairing if the fields are renamed.
                            photo.dateTaken = cursor.getLong(colTemplateId);
                            photo.fileSize = cursor.getLong(colImageId);

                            photoList.add(photo);
                        }
                    } finally {
                        // Both the cursor and the pooled query are released even if a column
                        // lookup throws; sql must not be used after release.
                        cursor.close();
                        sql.release();
                    }

                    List<MyPagePhoto> result = (List<MyPagePhoto>) photoList.stream()
                            .map(new PhotoMapper(1))
                            .collect(Collectors.toList());
                    // The mapped list is handed to the consumer on the main thread through mode
                    // 17.
                    new Handler(Looper.getMainLooper())
                            .post(new DispatchTask(p18, result, 17));
                }
                break;
            case 19:
                FilterZipTestPage testPage = (FilterZipTestPage) target;
                UnzipProgressListener page = (UnzipProgressListener) payload;
                {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    String file = "Image/test.png";

                    try {
                        inputStream = testPage.getAssets().open(file);

                        // 目标目录
                        File outputDir = testPage.getDataDir();
                        // Each run overwrites the same copied.png in the app data directory.
                        File outputFile = new File(outputDir, "copied.png");
                        Objects.toString(testPage.getDataDir());

                        outputStream = new FileOutputStream(outputFile);

                        byte[] copyBuffer = new byte[4096];
                        int read;
                        // read returns -1 at end of stream, and only the bytes actually read are
                        // written.
                        while ((read = inputStream.read(copyBuffer)) != -1) {
                            outputStream.write(copyBuffer, 0, read);
                        }
                        String path = outputFile.getAbsolutePath();

                        // Success posts mode 24 with the absolute path, and an IOException posts
                        // mode 23, both onto the page's UI thread.
                        page.page.runOnUiThread(new DispatchTask(page, path,24));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // 显示错误Toast
                        page.page.runOnUiThread(new DispatchTask(page, e,23));
                    } finally {
                        try {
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
                    // The filter change is queued onto the GL thread because mode 5 touches the
                    // renderer, while the seekbar is shown on the current thread.
                    ctx.glSurfaceView.queueEvent(new DispatchTask(ctx,info.filterId,5));
                    ctx.showFilterSeekbar();
                }
                break;
            case 21:
                DownloadCallback2 c21 = (DownloadCallback2) target;
                String p21_2 = (String) payload;
                {
                    Toast.makeText(c21.host.context, p21_2, Toast.LENGTH_SHORT).show();
                }
                break;
            case 22:
                DownloadCallback2 c22 = (DownloadCallback2) target;
                FilterInfo p22_2 = (FilterInfo) payload;
                {
                    Context ctx = c22.host.context;
                    Toast.makeText(ctx, p22_2.filterName, Toast.LENGTH_SHORT).show();
                    if (ctx instanceof CameraPage){
                        CameraPage c = (CameraPage) ctx;
                        c.glSurfaceView.queueEvent(new DispatchTask(c,p22_2.filterId,5));
                        c.showFilterSeekbar();
                    }
                }
                break;
            case 23:
                UnzipProgressListener l23 = (UnzipProgressListener) target;
                IOException p23 = (IOException) payload;
                {
                    Toast.makeText(l23.page.getApplicationContext(), "文件复制失败: " + p23.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case 24:
                UnzipProgressListener l24 = (UnzipProgressListener) target;
                String p24 = (String) payload;
                {
                    FilterZipTestPage ctx = l24.page;
                    Toast.makeText(ctx.getApplicationContext(), "文件复制成功到: " + p24, Toast.LENGTH_LONG).show();
                    // decodeFile returns null for an unreadable file, which clears the image view.
                    Bitmap bitmap = BitmapFactory.decodeFile(p24);
                    ctx.testPicView.setImageBitmap(bitmap);
                }
                break;
            case 25:
                FragmentCallback c25 = (FragmentCallback) target;
                ArrayList<MyWorksPhoto> p25 = (ArrayList<MyWorksPhoto>) payload;
                {
                    FindIdeaWorksFragment f = c25.fragment;
                    // On an empty batch isLoading is not reset here, and pageCount records the
                    // page reached.
                    if (!p25.isEmpty()) {
                        // The start position is taken before addAll so the notified range covers
                        // only the new items: 20 existing plus 10 new notifies positions 20 to 29.
                        int startPos25 = f.photos.size();
                        f.photos.addAll(p25);
                        f.adapter.notifyItemRangeInserted(startPos25, p25.size());
                        f.nextPage++;
                        f.isLoading = false;
                    } else {
                        Toast.makeText(f.getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        f.pageCount = f.nextPage;
                    }
                }
                break;
            case 26:
                FragmentCallback c26_2 = (FragmentCallback) target;
                ArrayList<MyWorksPhoto> p26_2 = (ArrayList<MyWorksPhoto>) payload;
                {
                    FindIdeaWorksFragment f = c26_2.fragment;
                    f.isLoading = false;
                    f.photos.addAll(p26_2);
                    // The inserted range is reported from where the new batch now starts, with its
                    // size: after the placeholder alone that is position 1.
                    f.adapter.notifyItemRangeInserted(f.photos.size() - p26_2.size(), p26_2.size());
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
                FavPageCallback c_default = (FavPageCallback) target;
                ArrayList<MyPagePhoto> p_default = (ArrayList<MyPagePhoto>) payload;
                {
                    ManageFavPage page_default = c_default.page;
                    page_default.initialized = false;
                    page_default.favoriteList.addAll(p_default);
                    // The inserted range is reported from position 0 with the size of the new
                    // batch.
                    page_default.adapter.notifyItemRangeInserted(0, p_default.size());

                    RecyclerView.LayoutManager lm = page_default.gridLayoutManager;
                    RecyclerView recyclerView = page_default.recyclerView;

                    // 按一屏可见行数估算 item 缓存数量
                    int availableHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                    View item = lm.getChildAt(0);
                    int itemHeight = (item != null) ? item.getHeight() : 150;
                    int requiredRows = (int) Math.ceil(availableHeight * 1.0 / itemHeight);
                    int safeRows = requiredRows == 0 ? 40 : requiredRows;
                    int targetSize = Math.max(10, Math.min(safeRows * 5, 60));

                    ActivityManager am = (ActivityManager) page_default.getSystemService(Context.ACTIVITY_SERVICE);
                    boolean isLowRamDevice = am.isLowRamDevice();

                    if (isLowRamDevice) {
                        targetSize = Math.min(targetSize, 30);
                    }

                    page_default.pageNumber = targetSize;
                    recyclerView.setItemViewCacheSize(targetSize);
                }
                break;
        }
    }
}
