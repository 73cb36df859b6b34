/*
 * Shows simulated download progress and then saves and unpacks a filter archive. Each run moves
 * progress toward 70 and reposts itself after 200 ms. The run that reaches 70 writes the bytes to
 * file and unzips them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SaveImageRunnable implements Runnable {
         public int progress;
         public final Handler handler;
         public final File file;
         public final byte[] data;
         public final Context context;
         public final FilterDownloadCallback listener;

         public SaveImageRunnable(FilterDownloadCallback listener,
                                  Handler handler, File file, byte[] data, Context context) {
             this.listener = listener;
             this.handler = handler;
             this.file = file;
             this.data = data;
             this.context = context;
             this.progress = 10;
         }

         @Override
         public void run() {
             // 模拟进度增长
             progress = Math.min(progress += (int) Math.ceil((70 - progress) / 4.0), 70);
             listener.onStatus(progress, "下载中...");

             if (progress < 70) {
                 handler.postDelayed(this, 200);
             } else {
                 // 写入文件并开始解压
                 try (FileOutputStream fos = new FileOutputStream(file)) {
                     fos.write(data);
                     // The output folder is the file name up to its last dot, so x.zip unpacks
                     // into .../data/camera/filter/x. A name without a dot makes substring throw,
                     // and that exception is not caught by the IOException handler.
                     String outputDir = context.getDataDir() + "/data/camera/filter/" + file.getName().substring(0, file.getName().lastIndexOf('.'));
                     AppUtils.unzipFile(context, file.getPath(), outputDir,listener);
                 } catch (IOException e) {
                     listener.reportFailure("处理文件失败: " + e.getMessage());
                 }
             }
         }
     }
