/*
 * Serves three roles depending on which constructor built it. It is an OkHttp callback that saves
 * a filter download to a file and hands it to a worker thread, a Room lookup of one filter row by
 * id, and a status and error reporter for the camera page. Each method casts the Object fields to
 * the types its role expects. Download failures of every kind go to
 * FilterDownloadCallback.reportFailure with a message.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import site.zallavo.smartcamera.database.filter.AppDatabase;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Field types depend on the constructor. Downloads need a Context, a FilterDownloadCallback and a File.
 * queryFilter needs the AppDatabase constructor. reportStatus needs a CameraPage context.
 */
public final class DownloadCallback implements Callback {
    public final Object context;
    public final Object listener;
    public final Object file;

    /**
     * General constructor. reportStatus expects context to be a CameraPage, and for statuses other
     * than the two named ones it expects listener to be a boolean array.
     */
    public DownloadCallback(Object context, Object listener, Serializable file) {
        this.context = context;
        this.listener = listener;
        this.file = file;
    }

    public DownloadCallback(FilterDownloadCallback listener, File file, Context context) {
        this.context = context;
        this.listener = listener;
        this.file = file;
    }

    /**
     * Room role: listener holds the database that queryFilter queries, and file and context hold
     * adapters built on the same database.
     */
    public DownloadCallback(AppDatabase appDatabase) {
        this.listener = appDatabase;
        this.file = new EntityInsertAdapter(appDatabase, 2);
        this.context = new FilterUpdateAdapter(appDatabase);
        new DeleteStatement(appDatabase, 3);
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
        ((FilterDownloadCallback) listener).reportFailure("下载失败: " + e.getMessage());
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        Context context = (Context) this.context;
        File file = (File) this.file;
        FilterDownloadCallback listener = (FilterDownloadCallback) this.listener;

        // A non-success status is reported with its code. The response is closed first because its
        // body is never read on this path.
        if (!response.isSuccessful()) {
            response.close();
            listener.reportFailure("下载失败，状态码: " + response.code());
            return;
        }
        try (ResponseBody responseBody = response.body()) {
            if (responseBody == null) {
               listener.reportFailure("响应体为空");
               return;
            }

            long contentLength = responseBody.contentLength();
            // Small bodies are read fully into memory, others are streamed to the file
            if (contentLength > 0 && contentLength < 51200) {
                // Example: a body of 20000 bytes is read whole and handed with the file to
                // MediaTaskRunnable on a new thread. A body of 60000 bytes, or one whose length is
                // 0 or unknown (-1), is streamed to the file here in 4096-byte chunks before
                // WorkRunnable mode 7 runs on a new thread.
                byte[] bytes = responseBody.bytes();
                Thread thread = new Thread(new MediaTaskRunnable(bytes, file, context, listener, 1));
                thread.start();
            } else {
                InputStream inputStream = responseBody.byteStream();
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.close();
                inputStream.close();
                Thread thread = new Thread(new WorkRunnable(context, file, listener, 7));
                thread.start();
            }
        } catch (Exception e) {
            listener.reportFailure("下载错误: " + e.getMessage());
        }
    }

    /**
     * Returns the first filters row whose id matches, or null when there is none. A null id binds
     * SQL NULL, and "id = NULL" matches no row, so that also returns null.
     */
    public FilterItem queryFilter(String id) {
        FilterItem filterItem;
        String sql = "SELECT * FROM filters WHERE id = ?";
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 1);
        boolean premium = true;
        if (id == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, id);
        }
        ((RoomDatabase) listener).assertNotSuspendingTransaction();
        // The query runs on the calling thread after checking that it is not inside a suspending
        // transaction. The finally block closes the cursor and releases the pooled query even when
        // a column lookup throws.
        Cursor cursor = DBUtil.query((RoomDatabase) listener, sqlQuery, false, null);
        try {
            int filterId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int filterName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int version = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "isDownloaded");
            int filePath = CursorUtil.getColumnIndexOrThrow(cursor, "filePath");
            int remoteUrl = CursorUtil.getColumnIndexOrThrow(cursor, "remoteUrl");
            int isPremium = CursorUtil.getColumnIndexOrThrow(cursor, "isPremium");
            int lastUpdated = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdated");
            if (cursor.moveToFirst()) {
                FilterItem item = new FilterItem();
                item.filterId = cursor.isNull(filterId) ? null : cursor.getString(filterId);
                item.filterName = cursor.isNull(filterName) ? null : cursor.getString(filterName);
                item.version = cursor.getInt(version);
                item.downloaded = cursor.getInt(isDownloaded) != 0;
                item.filePath = cursor.isNull(filePath) ? null : cursor.getString(filePath);
                item.remoteUrl = cursor.isNull(remoteUrl) ? null : cursor.getString(remoteUrl);
                // premium starts true and becomes false only when the stored integer is 0, so any
                // nonzero value, such as 2, counts as premium.
                if (cursor.getInt(isPremium) == 0) {
                    premium = false;
                }
                item.premium = premium;
                item.lastUpdated = cursor.getLong(lastUpdated);
                filterItem = item;
            } else {
                filterItem = null;
            }
            return filterItem;
        } finally {
            cursor.close();
            sqlQuery.release();
        }
    }

    /**
     * Only error is shown, as a toast posted to the UI thread. details is not displayed.
     */
    public void onDownloadError(String error, String details) {
        CameraPage page = (CameraPage) this.context;
        page.runOnUiThread(() -> AppUtils.showToast(page, error));
    }

    public void reportStatus(String status) {
        CameraPage page = (CameraPage) context;
        long timestamp = System.currentTimeMillis();
        page.recommendModel.loading.postValue(false);
        // Loading is cleared for every status. image_edit and recommend post a
        // CameraVoiceTipRunnable with mode 0 or 1, and any other status sets the first slot of the
        // boolean array held in listener.
        if (status.equals("image_edit")) {
            page.runOnUiThread(new CameraVoiceTipRunnable(this, 0, (byte) 0));
        } else if (status.equals("recommend")) {
            page.runOnUiThread(new CameraVoiceTipRunnable(this, 1, (byte) 0));
            
        } else {
             boolean[] flag = (boolean[]) this.listener;
             flag[0] = true;
        }
    }
}
