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
     * Here listener is the database, file is the insert adapter and context is the update adapter.
     */
    public DownloadCallback(AppDatabase appDatabase) {
        this.listener = appDatabase;
        this.file = new EntityInsertAdapter(appDatabase, 2);
        this.context = new FilterUpdateAdapter(appDatabase);
        new DeleteStatement(appDatabase, 3);
    }

    /**
     * getMessage() may be null, which concatenates as "null".
     */
    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
        ((FilterDownloadCallback) listener).reportFailure("下载失败: " + e.getMessage());
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        Context context = (Context) this.context;
        File file = (File) this.file;
        FilterDownloadCallback listener = (FilterDownloadCallback) this.listener;

        // Non-2xx responses are reported with their status code, and the body is not read.
        if (!response.isSuccessful()) {
            response.close();
            listener.reportFailure("下载失败，状态码: " + response.code());
            return;
        }
        // try-with-resources closes the body on every path, including the early returns.
        try (ResponseBody responseBody = response.body()) {
            if (responseBody == null) {
               listener.reportFailure("响应体为空");
               return;
            }

            // contentLength() is -1 when unknown. For example, 30000 bytes goes to memory, while
            // -1, 0 or 51200 and above are streamed.
            long contentLength = responseBody.contentLength();
            // Small bodies are read fully into memory, others are streamed to the file
            if (contentLength > 0 && contentLength < 51200) {
                byte[] bytes = responseBody.bytes();
                // The file work runs on its own thread after the body has been read.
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
            // Any read or write error, including a failed file open, is reported through the
            // listener.
            listener.reportFailure("下载错误: " + e.getMessage());
        }
    }

    public FilterItem queryFilter(String id) {
        FilterItem filterItem;
        String sql = "SELECT * FROM filters WHERE id = ?";
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(sql, 1);
        boolean z = true;
        // A null id binds SQL NULL. Since "id = NULL" never matches, the result is null.
        if (id == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, id);
        }
        ((RoomDatabase) listener).assertNotSuspendingTransaction();
        Cursor query = DBUtil.query((RoomDatabase) listener, acquire, false, null);
        try {
            // A missing column throws IllegalArgumentException before any row is read.
            int filterId = CursorUtil.getColumnIndexOrThrow(query, "id");
            int filterName = CursorUtil.getColumnIndexOrThrow(query, "name");
            int version = CursorUtil.getColumnIndexOrThrow(query, "version");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(query, "isDownloaded");
            int filePath = CursorUtil.getColumnIndexOrThrow(query, "filePath");
            int remoteUrl = CursorUtil.getColumnIndexOrThrow(query, "remoteUrl");
            int isPremium = CursorUtil.getColumnIndexOrThrow(query, "isPremium");
            int lastUpdated = CursorUtil.getColumnIndexOrThrow(query, "lastUpdated");
            // Only the first row is used; no row returns null.
            if (query.moveToFirst()) {
                FilterItem item = new FilterItem();
                item.filterId = query.isNull(filterId) ? null : query.getString(filterId);
                item.filterName = query.isNull(filterName) ? null : query.getString(filterName);
                item.version = query.getInt(version);
                // Booleans are stored as integers, and any nonzero value is true.
                item.downloaded = query.getInt(isDownloaded) != 0;
                item.filePath = query.isNull(filePath) ? null : query.getString(filePath);
                item.remoteUrl = query.isNull(remoteUrl) ? null : query.getString(remoteUrl);
                if (query.getInt(isPremium) == 0) {
                    z = false;
                }
                item.premium = z;
                item.lastUpdated = query.getLong(lastUpdated);
                filterItem = item;
            } else {
                filterItem = null;
            }
            return filterItem;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            query.close();
            acquire.release();
        }
    }

    public void onDownloadError(String key, String error) {
        CameraPage page = (CameraPage) this.context;
        page.runOnUiThread(() -> AppUtils.showToast(page, key));
    }

    public void reportStatus(String status) {
        CameraPage page = (CameraPage) context;
        long timestamp = System.currentTimeMillis();
        // postValue hands the value to the main thread, so this may be called off it.
        page.recommendModel.loading.postValue(false);
        if (status.equals("image_edit")) {
            page.runOnUiThread(new CameraVoiceTipRunnable(this, 0, (byte) 0));
        } else if (status.equals("recommend")) {
            page.runOnUiThread(new CameraVoiceTipRunnable(this, 1, (byte) 0));
            
        } else {
             // Any other status sets flag[0]. A null status throws NullPointerException at the
             // first equals.
             boolean[] flag = (boolean[]) this.listener;
             flag[0] = true;
        }
    }
}
