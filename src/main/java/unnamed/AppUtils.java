/*
 * Provides static helpers shared across the app: an integrity gate that ends the process, file
 * deletion chosen by API level, pruning of empty directories, cache subdirectory creation, screen
 * size queries, toasts and zip extraction. unzipFile is the main path. It extracts each entry
 * behind a Zip Slip check and reports progress through TransferCallback. It then passes the
 * archive to deleteFile and the destination's parent to deleteEmptyDirs. deleteFile swallows its
 * errors, so cleanup failures never reach unzipFile's caller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import site.zallavo.smartcamera.utils.SecurityUtils;

/**
 * 应用级通用工具类
 * 作用：集合应用内全局使用的各类工具方法（运行环境校验、弹窗、缓存目录、文件解压、文件删除、空目录清理、屏幕尺寸）。
 */
public abstract class AppUtils {//标记为抽象类，仅用于存放静态工具方法

    /**
     * 运行环境校验：应用完整性或 Application 类校验任一失败则直接退出进程
     */
    public static void verifyAppIntegrity(Context context) {
        // Both checks run before the decision, so the second one executes even when the first has
        // already failed.
        boolean pass1 = SecurityUtils.checkAppIntegrity(context);
        boolean pass2 = SecurityUtils.verifyApplicationClass(context);

        if (!pass1 || !pass2) {
            // System.exit ends the whole process with status 0, so nothing after this call in the
            // caller runs when either check fails.
            System.exit(0);
        }
    }

    /**
     * Works bottom-up: children are pruned first, so a directory whose only contents were empty
     * subdirectories becomes empty itself and is removed in the same pass. Only directories are
     * deleted here, and each delete goes through deleteFile, so a failed delete is silent.
     */
    public static void deleteEmptyDirs(Context context, File dir) {
        // Null, missing and non-directory arguments end the call. The cache name check below
        // returns before recursing, so nothing beneath a directory named cache is pruned either.
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;

        // 保留 cache 空文件夹
        if (dir.getName().equals("cache")) return;

        // 先递归处理所有子目录
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteEmptyDirs(context, child);
                }
            }
        }

        // 再判断当前目录是否为空，是就删除
        File[] remain = dir.listFiles();
        // The directory is listed again because the recursive calls above may have just removed
        // every child.
        if (remain != null && remain.length == 0) {
            deleteFile(context, dir); // 空文件夹直接删
        }
    }
    /**
     * Deletes by the route the API level allows. On API 33+ the app's files or cache directory is
     * deleted directly and anything else goes through a MediaStore row delete. API 29–32 does the
     * same, and below 29 the delete is direct. Results are not reported and every exception is
     * swallowed, so callers cannot tell whether anything was removed.
     */
    public static void deleteFile(Context context, File file) {
        if (file == null || !file.exists()) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+

                // ✅ 我们私有目录 → 物理删除
                String privateDir = context.getFilesDir().getAbsolutePath();
                String cacheDir  = context.getCacheDir().getAbsolutePath();
                String filePath  = file.getAbsolutePath();

                if (filePath.startsWith(privateDir) || filePath.startsWith(cacheDir)) {

                    boolean deleted = file.delete();
                    return;
                }

                // ❌ 公共目录 → MediaStore 删除
                Uri uri = MediaStore.Files.getContentUri("external");
                // The selection matches rows whose DATA column equals the absolute path exactly,
                // so a file that MediaStore has not indexed matches no row and stays on disk.
                String selection = MediaStore.Files.FileColumns.DATA + "=?";
                String[] args = new String[]{file.getAbsolutePath()};
                int deleted = context.getContentResolver().delete(uri, selection, args);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10,11,12

                // On API 29–32 the app's own directories have no MediaStore rows either, so they
                // are deleted directly.
                if (file.getAbsolutePath().startsWith(context.getFilesDir().getAbsolutePath())
                        || file.getAbsolutePath().startsWith(context.getCacheDir().getAbsolutePath())) {
                    boolean deleted = file.delete();
                    return;
                }
                Uri uri = MediaStore.Files.getContentUri("external");
                String selection = MediaStore.Files.FileColumns.DATA + "=?";
                String[] args = new String[]{file.getAbsolutePath()};
                int deleted = context.getContentResolver().delete(uri, selection, args);

            } else { // Android 9 及以下

                boolean deleted = file.delete();
            }

        } catch (Exception e) {

            String msg = e.getMessage();
        }
    }

    /**
     * Resolves subDirPath under the cache directory and creates it if needed, returning null when
     * creation fails. Both slash kinds become File.separator first, so a\b/c becomes a/b/c on
     * Android. A null subDirPath throws NullPointerException at replaceAll.
     */
    public static File getCacheSubDir(Context context, String subDirPath) {
        Objects.toString(context.getCacheDir());
        Objects.toString(context.getFilesDir());
        // 沙盒缓存目录：卸载应用时自动删除
        File cacheDir = context.getCacheDir();

        // 替换不同系统的路径分隔符（如Windows \ 转 Android /）
        String safeSubDirPath = subDirPath.replaceAll("[\\\\/]", File.separator);

        // 最终子目录文件对象
        File targetDir = new File(cacheDir, safeSubDirPath);
        return ensureCacheSubDir(targetDir);
    }

    /*
     * 保证缓存子目录存在，创建失败返回 null
     * 沙盒缓存目录：
     * - 卸载 App 自动删除
     * - 系统会在空间不足时自动回收
     */
    private static File ensureCacheSubDir(File targetDir) {
        File finalDir;

        // exists() is also true for a regular file, so a file already at this path is returned as
        // if it were the directory.
        if (!targetDir.exists()) {
            boolean success = targetDir.mkdirs();
            if (!success) {
                targetDir.getAbsolutePath();
                return null;
            } else {
                targetDir.getAbsolutePath();
                finalDir = targetDir;
            }
        } else {
            finalDir = targetDir;
        }

        return finalDir;
    }
    // 获取屏幕真实高度（包括导航栏），单位 px
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the full display without subtracting system bar areas, in the
        // current rotation, so height and width swap when the device turns.
        display.getRealSize(point);
        return point.y;
    }

    // 获取屏幕真实宽度（包括导航栏），单位 px
    public static int getRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * Unlike getRealWidth, this reads getMetrics, which leaves out areas taken by system
     * decorations. If the window service is missing, the new DisplayMetrics is never filled and 0
     * is returned.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels; // 屏幕宽度（px）
    }

    /**
     * 以树状遍历文件夹内容（从 root 开始递归）
     * @param rootFolder 想查看的文件夹路径
     */
    public static void listDirectoryTree(String rootFolder) {
        File rootFile=new File(rootFolder);
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            return;
        }
        rootFile.getAbsolutePath();
        printTree("", rootFile);
        rootFile.getAbsolutePath();
    }

    public static void printTree(String indent, File node) {
        File[] children = node.listFiles();
        if (children == null) {
            node.getAbsolutePath();
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                child.getName();
                printTree(indent + "  ", child);
            } else {
                child.getName();
            }
        }
    }

    // 弹窗提示工具方法，替代重复的Toast.makeText代码，简化调用，
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * zip文件解压核心方法
     * 校验目录穿越（Zip Slip）风险
     * 支持多层嵌套目录的解压
     * 解压后删除源 zip 文件，并清理空目录
     * 解压过程中通过回调更新进度
     *
     * @param zipPath zip文件路径
     * @param destPath 解压目标路径
     * @param transferCallback 回调接口，传递解压进度和解压结果
     * @throws IOException 抛出IO异常，方便调用方处理
     */
    public static void unzipFile(Context context,String zipPath, String destPath, TransferCallback transferCallback) throws IOException {
        // 前置校验：源zip文件不存在则直接返回，避免异常
        File zipFile = new File(zipPath);
        // A missing archive returns without any callback, so the caller gets neither onStatus nor
        // onFileReady.
        if (!zipFile.exists()) {
            return;
        }
        // 创建目标解压目录，已存在则无操作
        File destDir = new File(destPath);
        destDir.getPath();

        if (!destDir.exists()) destDir.mkdirs();

        //try-with-resources：自动关闭流，异常时也能保证释放
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;

            entry = zipInputStream.getNextEntry();// 获取第一个条目

            byte[] buffer = new byte[4096];
            //读取用缓冲区：先把zip流里的数据读入缓冲区，再写入文件

            int len = 0;

            long totalBytesRead = 0;

            // totalSize is the compressed archive length, while totalBytesRead counts decompressed
            // bytes, so their ratio can pass 1. Math.min below clamps the result.
            long totalSize = new File(zipPath).length();

            while (entry != null) {

                String entryName = entry.getName();
                File destFile = new File(destDir, entryName);

                Path destRealPath = null;
                Path entryRealPath = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    destRealPath = PathUtils.resolveFrom(new String[]{}, destPath).toAbsolutePath().normalize();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    entryRealPath = destFile.toPath().toAbsolutePath().normalize();
                }
                // 目录穿越校验：解压后的路径必须位于目标目录内
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Path.startsWith compares whole name elements, so /data/out2/x does not count
                    // as inside /data/out. Example: entry ../evil.txt normalizes to /data/evil.txt
                    // and fails the test. The throw closes the stream and skips the archive
                    // deletion and directory cleanup.
                    if (!entryRealPath.startsWith(destRealPath)) {
                        throw new IOException("Attempted Zip Slip! Unzipping " + entryName + " would create file outside of " + destPath);
                    }
                } else {
                    // 旧系统没有 java.nio.file，用规范路径做同样的校验
                    String destCanonical = destDir.getCanonicalPath();
                    String entryCanonical = destFile.getCanonicalPath();
                    // Appending File.separator keeps a sibling such as /data/out2 from passing as
                    // inside /data/out. The equals branch lets through an entry that resolves to
                    // the destination itself.
                    if (!entryCanonical.equals(destCanonical)
                            && !entryCanonical.startsWith(destCanonical + File.separator)) {
                        throw new IOException("Attempted Zip Slip! Unzipping " + entryName + " would create file outside of " + destPath);
                    }
                }

                if (entry.isDirectory()) {
                    if (!destFile.isDirectory() && !destFile.mkdirs()) {
                        throw new java.io.IOException("Failed to create directory " + destFile.getAbsolutePath());
                    }
                } else {
                    File parent = destFile.getParentFile();

                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new java.io.IOException("Failed to create directory " + destFile.getAbsolutePath());
                    }

                    //这里只关闭输出文件流，zipInputStream 仍保持打开
                    try (FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {

                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // archive, so this loop copies exactly one file.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            //写入后记录已写入多少字节
                            totalBytesRead += len;
                            //计算进度并回调
                            int progress = (int) (30 * totalBytesRead / totalSize) + 70;
                            // Example: with totalSize 1000, 500 bytes written gives 30*500/1000 +
                            // 70 = 85, and 2000 bytes gives 130, which is clamped to 100. The
                            // callback fires once per buffer of up to 4096 bytes.
                            transferCallback.onStatus(
                                    Math.min(100, progress), // 70%~100%
                                    "解压中: " + entry.getName());
                        }
                    }

                }
                zipInputStream.closeEntry();
                //每次 entry 解压完都调用 closeEntry()，再读取下一个条目
                entry = zipInputStream.getNextEntry();
                //获取下一个条目，直到没有条目为止，从而处理多层嵌套目录
            }

            zipInputStream.close();
            transferCallback.onStatus(100, "解压完成");
            // onFileReady fires before the archive is deleted and before empty directories are
            // pruned, so the caller may still see the zip file present.
            transferCallback.onFileReady(destPath, destDir);
            listDirectoryTree(destPath);  // 解压完遍历真实文件
        }

        //解压完成后删除压缩包
        if (zipFile.exists()) {
            deleteFile(context,zipFile);
        }

        // The walk starts at destDir's parent, so destDir and its siblings are removed when they
        // are empty. A destination with no parent component gives null, and the call returns at
        // once.
        deleteEmptyDirs(context, destDir.getParentFile());
    }
}
