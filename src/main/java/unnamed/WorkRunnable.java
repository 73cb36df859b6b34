/*
 * Groups several unrelated tasks, each selected by mode, that read their inputs from the untyped
 * first, second and third fields. The modes are: face boxes on the camera preview (0), a delayed
 * chat countdown (1), a favourite-existence query (2), a filter cache check (3), storing a
 * downloaded filter record (4), placing the focus seek bar (5), closing the favourites manager
 * after a delete (6), and unzipping a filter archive (default). Each branch casts the fields to
 * the types its caller passed, so a mismatched combination fails with ClassCastException. Modes 2,
 * 3 and 4 hand view work back through the main looper or runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;

import site.zallavo.smartcamera.custom_components.FocusView;
import site.zallavo.smartcamera.database.filter.AppDatabase;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.ManageFavPage;

public final class WorkRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    /**
     * Fixes mode 1 and stores message, list and reference as first, second and third, in that
     * order.
     */
    public WorkRunnable(ChatMessageAdapter adapter, ChatMessage message, ArrayList list, AtomicReference reference) {
        this.mode = 1;
        this.first = message;
        this.second = list;
        this.third = reference;
    }

    public WorkRunnable(Object first, Object second,Object third,  int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                CameraCaptureCallback captureCallback = ((CameraCaptureCallback) first);
                Face[] faces = ((Face[]) second);
                Rect cropRegion = ((Rect) third);
                // Nothing happens when faces is null or the page's AI switch is off. An empty
                // array instead posts the no-face tip to the UI thread.
                if (faces != null && captureCallback.page.aiEnabled) {
                    int length = faces.length;
                    if (length > 0) {
                        Matrix matrix = new Matrix();
                        CameraPage cameraPage = captureCallback.page; // 获取页面引用

                        ArrayList<RectF> previewCoordinates = new ArrayList<>(); // 转换后的预览坐标列表
                        ArrayList<BoundedBitmap> boundedBitmaps = new ArrayList<>(); // 人脸框列表

                        for (Face face : faces) {
                            Rect faceRect = face.getBounds();
                            if (cropRegion != null) {
                                cropRegion.toString();
                            }

                            faceRect.toString();
                            // 根据设备选择转换方法
                            RectF facePreviewRect;
                            if (Objects.equals(cameraPage.manufacturerModel, "")) {
                                facePreviewRect = cameraPage.mapToPreviewRect(faceRect);
                            } else {
                                facePreviewRect = cameraPage.mapToPreviewRect(faceRect);
                            }
                            facePreviewRect.toString();

                            int score = face.getScore();

                            previewCoordinates.add(facePreviewRect);
                            // Each face becomes a BoundedBitmap that pairs the page's disable icon
                            // with the face rectangle mapped into preview coordinates.
                            boundedBitmaps.add(new BoundedBitmap(cameraPage.disableIcon, facePreviewRect));
                        }

                        // Only the first face's box is passed to the overlay.
                        cameraPage.overlayView.updateBoxes(null, boundedBitmaps.get(0));
                    } else {
                        // 无人脸时反馈
                        captureCallback.page.runOnUiThread(new FaceTipRunnable(captureCallback, 0));
                    }
                }
                break;
            case 1:
                ChatMessage message = ((ChatMessage) first);
                ArrayList photoList = ((ArrayList) second);
                AtomicReference requestRef = ((AtomicReference) third);
                // new Handler() uses the calling thread's Looper. The 20 ms delay runs
                // CountdownTask mode 0 on a later pass of that loop.
                new Handler().postDelayed(new CountdownTask(message, photoList, requestRef, 0), 20);
                break;
            case 2:
                ChatTaskHandler favHelper = ((ChatTaskHandler) first);
                String postId = (String) second;

                TemplatePhotoConsumer resultConsumer = (TemplatePhotoConsumer) third;
                FavDaoSet favDao = ((FavDaoSet) favHelper.payload);
                String userId = (String) favHelper.target;

                RoomDatabase database = favDao.database;
                // Mode 2 checks whether userId has favourited postId. LIMIT 1 is enough because
                // only existence matters. A null argument binds NULL, and "= NULL" matches no row,
                // so the result is false.
                final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT postId FROM favorites WHERE userId = ? AND postId = ? LIMIT 1", 2);
                int _argIndex = 1;
                if (userId == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindString(_argIndex, userId);
                }
                _argIndex = 2;
                if (postId == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindString(_argIndex, postId);
                }
                database.assertNotSuspendingTransaction();
                // false skips copying the cursor into memory, so the live cursor must be closed.
                // The finally block closes it and also releases the pooled query.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                final boolean _result;
                try {
                    if (_cursor.moveToFirst()) {
                        final String _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(0);
                        }
                        // A row whose postId column reads NULL still counts as not favourited.
                        _result = _tmp != null;
                    } else {
                        _result = false;
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }

                boolean exists = _result;

                Handler mainHandler = new Handler(Looper.getMainLooper());

                // The query runs on the calling thread, and the boolean is then delivered to
                // ViewUpdateTask mode 1 on the main looper.
                mainHandler.post(new ViewUpdateTask(exists, 1, resultConsumer));
                break;
            case 3:
                FilterStyleAdapter styleAdapter = ((FilterStyleAdapter) first);
                FilterInfo filterInfo = ((FilterInfo) second);
                FilterStyleViewHolder filterHolder = (FilterStyleViewHolder) third;
                // Mode 3 checks the cache on this thread and touches the view only through
                // runOnUiThread. styleAdapter.context must be an Activity.
                if (styleAdapter.filterCacheHelper.hasCachedFile(filterInfo.filterId)) {
                    ((Activity) styleAdapter.context).runOnUiThread(new VisibilityRunnable(filterHolder,1));
                }
                break;
            case 4:
                var filePath = ((String) second);
                FilterItem item = new FilterItem();
                // The record is a free, version 1, downloaded filter at filePath, stamped with the
                // current time, with its name, URL and id copied from info.
                item.downloaded = true;
                item.filePath = filePath;
                FilterInfo info = ((FilterInfo) third);
                item.filterName = info.filterName;
                item.premium = false;
                item.version = 1;
                item.remoteUrl = info.remoteUrl;
                item.filterId = info.filterId;
                item.lastUpdated = System.currentTimeMillis();
                FilterDownloadCallback callback = ((FilterDownloadCallback) first);
                var downloadAdapter = callback.host;
                DownloadCallback styleDao = downloadAdapter.filterDao;
                ChatTaskHandler helper = downloadAdapter.filterCacheHelper;
                // The DAO holds its database in the listener field and its insert handler in the
                // context field. Both casts depend on how that DAO was built.
                RoomDatabase styleDatabase = (RoomDatabase) styleDao.listener;
                styleDatabase.assertNotSuspendingTransaction();
                styleDatabase.beginTransaction();
                try {
                    ((FilterUpdateAdapter) styleDao.context).handle(item);
                    styleDatabase.setTransactionSuccessful();
                } finally {
                    styleDatabase.endTransaction();
                }
                // Reloads the helper's DAO from the database for the context in helper.target
                // before checking the cache. The UI is notified through DispatchTask 22 only if
                // the file is present.
                helper.payload = AppDatabase.getDatabase((Context) helper.target).filterDao();
                if (helper.hasCachedFile(info.filterId)) {
                    ((Activity) downloadAdapter.context).runOnUiThread(new DispatchTask(callback,info,22));
                }
                break;
            case 5:
                FocusView focusView = ((FocusView) first);
                Context pageContext = ((Context) second);
                RectF rect = ((RectF) third);
                focusView.seekBar.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                // The bar is measured with no constraints. Its measured height is then used to
                // centre it vertically on the focus rectangle.
                final int width = focusView.seekBar.getMeasuredHeight();

                // For example, a real width of 1080 px gives offset = 108.
                final int offset = (int) (0.1 * AppUtils.getRealWidth(pageContext));

                final float seekBarX = rect.right - offset;
                // The bar is centred on the rectangle's middle and then moved down by 11.2 % of
                // the real height. For example, top 400, height 200, bar height 60 and screen 2400
                // give 400 + 100 - 30 + 268 = 738.
                final float seekBarY = rect.top + rect.height() / 2.0f - (width / 2) + (int) (0.112 * AppUtils.getRealHeight(pageContext));

                focusView.seekBar.setVisibility(View.VISIBLE);

                // FocusAnimator receives the computed position 16 ms after the visibility change.
                focusView.seekBar.postDelayed(new FocusAnimator(focusView,seekBarX,seekBarY), 16);
                break;
            case 6:
                var intent = new Intent();
                var favPage = ((ManageFavPage) first);
                var entries = ((ArrayList<String>) second);
                ArrayList photosSnapshot = (ArrayList) third;
                // Hides the delete progress views, then queues the delete on a new single-thread
                // executor. shutdown still lets that queued task run, and the page finishes
                // without waiting for it.
                favPage.deleteProgressText.setVisibility(View.GONE);
                favPage.deleteProgress.setVisibility(View.GONE);
                favPage.blockerView.setVisibility(View.GONE);
                var deletion = Executors.newSingleThreadExecutor();
                deletion.execute(new FavoriteDbTask(favPage.userIdHolder, entries, 2));
                deletion.shutdown();
                intent.putExtra("isDelete", true);
                // The result intent carries isDelete true with RESULT_OK, so the launching page
                // can tell that entries were removed.
                favPage.setResult(Activity.RESULT_OK, intent);
                // Clears the list object passed as third, and every holder of that same list sees
                // it emptied.
                photosSnapshot.clear();
                favPage.finish();
                break;
            default:
                Context context = ((Context) first);
                File file = (File) second;
                FilterDownloadCallback listener = ((FilterDownloadCallback) third);
                try {
                    // 解压目录路径
                    MediaType mediaType = RemoteApi.JSON_TYPE;
                    // Uses the same folder rule as the save path: the file name up to its last
                    // dot, under the app's data directory. Only an IOException is reported to the
                    // listener.
                    String outputPath = context.getDataDir()
                            + "/data/camera/filter/"
                            + file.getName().substring(0, file.getName().lastIndexOf('.'));
                    AppUtils.unzipFile(context, file.getPath(), outputPath,listener);
                } catch (IOException e) {
                    listener.reportFailure("解压失败: " + e.getMessage());
                }
        }
    }
}
