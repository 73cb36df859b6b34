/*
 * Downloads one filter template package for a list item. If the cache helper already holds the
 * file, it hands over to DispatchTask on the UI thread and stops. Otherwise it makes sure the
 * database has a row for the filter. It then starts an asynchronous HTTP download into a zip file
 * in the cache directory, with results going to a FilterDownloadCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.room.RoomDatabase;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import site.zallavo.smartcamera.pages.CameraPage;

// 下载滤镜模板包
public final class DownloadTask implements Runnable {
    public final FilterStyleAdapter adapter;
    public final FilterInfo filterInfo;
    public final FilterStyleViewHolder holder;
    public final int position; //  条目位置


    @Override
    public final void run() {
        DownloadCallback filterDao = adapter.filterDao;
        Context context = adapter.context;
        ChatTaskHandler cacheHelper = adapter.filterCacheHelper;

        // 已有缓存：在界面线程上交给 DispatchTask 处理后结束
        if (cacheHelper.hasCachedFile(filterInfo.filterId)) {
            // Only a CameraPage context gets the DispatchTask; with any other context the cached
            // case just returns.
            if (context instanceof CameraPage) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new DispatchTask(adapter, filterInfo, 20));
                Objects.toString(context);
            }
            return;
        }


        // 数据库中还没有该滤镜时先写入一条记录
        if (filterDao.queryFilter(filterInfo.filterId) == null) {
            FilterItem entity = new FilterItem();
            entity.filterId = filterInfo.filterId;
            entity.filterName = filterInfo.filterName;
            entity.remoteUrl = filterInfo.remoteUrl;
            entity.premium = false;
            entity.downloaded = false;
            entity.filePath = null;
            entity.lastUpdated = System.currentTimeMillis();
            RoomDatabase database = (RoomDatabase) filterDao.listener;
            // Room rejects a blocking transaction started inside a suspending one, so this check
            // runs before beginTransaction.
            database.assertNotSuspendingTransaction();
            database.beginTransaction();
            try {
                ((EntityInsertAdapter) filterDao.file).insert(entity);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        FilterDownloadCallback resultHandler = new FilterDownloadCallback(position, filterInfo, holder, adapter);
        Context appContext = (Context) cacheHelper.target;
        MediaType mediaType = RemoteApi.JSON_TYPE;
        File cacheDir = AppUtils.getCacheSubDir(appContext, "camera/filter");
        // A null directory means the cache subfolder could not be made; the failure is reported
        // and no request is sent.
        if (cacheDir == null) {
            resultHandler.reportFailure("无法创建缓存目录");
            return;
        }
        // HTTP 请求，下载到缓存目录中的 zip 文件
        File zipFile = new File(cacheDir, StringUtils.appendTwo(new StringBuilder(), filterInfo.filterId, ".zip"));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // A new client is built on each call: 60 s to connect, 120 s to write and 300 s to read. A
        // call timeout of 0 means OkHttp sets no overall limit. The URL is the server base plus
        // the filter's remote path. enqueue returns at once and leaves the outcome to
        // DownloadCallback.
        builder.connectTimeout(60L, unit).writeTimeout(120L, unit).readTimeout(300L, unit).callTimeout(0L, unit).build()
                .newCall(new Request.Builder().url("http://203.0.113.10:5000" + filterInfo.remoteUrl).build())
                .enqueue(new DownloadCallback(resultHandler, zipFile, appContext));
    }

    public DownloadTask(int position, FilterInfo filterInfo, FilterStyleViewHolder holder, FilterStyleAdapter adapter) {
        this.adapter = adapter;
        this.filterInfo = filterInfo;
        this.holder = holder;
        this.position = position;
    }
}
