/*
 * Turns one JPEG frame from the camera into a filtered photo saved under DCIM/Camera in shared
 * storage. run() copies the frame's first plane, builds a timestamped name and makes it unique,
 * decodes the bytes, may rescale the bitmap, filters it with the page's exposure mode and slider
 * value, and passes it to a saver. On Android Q and later that is saveToMediaStore, and before Q
 * it is saveToExternalFile; the uniqueness check uses the same version split. Both savers encode
 * JPEG at quality 95 and set the EXIF orientation to rotate 90.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CaptureTask implements java.lang.Runnable {

    public final CameraPage page;

    /**
     * Volatile so that a write from another thread is seen here. run() reads it only once, before
     * touching the image, so setting it later does not stop a capture already under way.
     */
    public volatile boolean cancelled;

    public final Image image;


    public CaptureTask(CameraPage page, Image image) {
        this.page = page;
        this.cancelled = false;
        this.image = image;
    }

    /**
     * Save path for versions before Q, writing straight to DCIM/Camera by file path. The name must
     * already be free, which run() checks with File.exists. The JPEG stream is closed before
     * ExifInterface opens the file, because the tag rewrite needs the complete image on disk.
     */
    public final void saveToExternalFile(Bitmap bitmap, String fileName) {
        Context root = this.page;
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        StringBuilder path = new StringBuilder();
        path.append("/Camera");
        File file = new File(dir + path.toString(), fileName);
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
            }
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
            // The file itself is registered by its path, so no second, re-encoded copy is stored
            // and the scan below updates this same row.
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            root.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            // The scan broadcast makes the gallery re-read the file, including the orientation tag
            // written above.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            root.sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save path for Q and later. The JPEG is encoded in memory first, then a row with DISPLAY_NAME
     * and a RELATIVE_PATH of DCIM/Camera is inserted, and the bytes are written through the URI
     * the resolver returns. A null URI skips all writing and reports nothing.
     */
    public final void saveToMediaStore(Bitmap bitmap, String fileName) {
        Context root = this.page;
        byte[] bytes;
        try {
            java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
            bytes = os.toByteArray();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            ContentResolver resolver = root.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream fos = resolver.openOutputStream(uri)) {
                    if (fos != null) {
                        fos.write(bytes);
                        fos.flush();
                    }
                }
                // The file is reopened in rw mode because saving EXIF attributes reads the
                // existing JPEG and writes it back in place.
                ParcelFileDescriptor pfd = root.getContentResolver().openFileDescriptor(uri, "rw");
                if (pfd != null) {
                    ExifInterface exif = new ExifInterface(pfd.getFileDescriptor());
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                    exif.saveAttributes();
                    pfd.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    public final void run() {
        if (cancelled) {
            return;
        }
        // Convert image to byte array immediately
        java.nio.ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // remaining() is the JPEG length. The bytes are copied out before any later work, and
        // get() advances the buffer, so it cannot be read a second time.
        int bufferSize = buffer.remaining();
        byte[] bytes = new byte[bufferSize];
        buffer.get(bytes);

        Context root = this.page;

        // Generate the desired filename
        String timestamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // base name, and the checks below add a numeric suffix. Locale.US keeps the digits ASCII.
        String baseName = "SmartCamera_IMG_" + timestamp;
        String fileName = StringUtils.concat(baseName, ".jpg");

        // Check for duplicates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The lookup matches any external image with the same display name, not only ones in
            // DCIM/Camera. If baseName.jpg exists, baseName_1.jpg, baseName_2.jpg and so on are
            // tried until a query finds no row. A null cursor also counts as a free name.
            ContentResolver resolver = root.getContentResolver();
            Uri uri;
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = "_display_name = ?";
            String[] selectionArgs = new String[] { fileName };
            android.database.Cursor cursor = null;

            try {
                cursor = resolver.query(uri, null, selection, selectionArgs, null);
                int counter = 0;

                // If file exists, generate new name
                if (cursor != null && cursor.moveToFirst()) {
                    String newFileName;
                    while (true) {
                        counter++;
                        StringBuilder sb = new StringBuilder();
                        sb.append(baseName);
                        sb.append("_");
                        sb.append(counter);
                        sb.append(".jpg");
                        newFileName = sb.toString();
                        selectionArgs[0] = newFileName;

                        if (cursor != null) {
                            cursor.close();
                        }

                        cursor = resolver.query(uri, null, selection, selectionArgs, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            break;
                        }
                    }
                    fileName = selectionArgs[0];
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            StringBuilder path = new StringBuilder();
            path.append("/Camera");
            String folder = dir + path.toString();
            File file = new File(folder, fileName);
            int counter = 0;

            // Check if file exists and increment until we find unique name
            while (file.exists()) {
                counter++;
                StringBuilder sb = new StringBuilder();
                sb.append(baseName);
                sb.append("_");
                sb.append(counter);
                sb.append(".jpg");
                fileName = sb.toString();
                file = new File(folder, fileName);
            }
        }

        // Decode JPEG bytes into Bitmap
        int width = image.getWidth();
        int height = image.getHeight();

        // ARGB_8888 and inScaled false keep the decoded bitmap at full colour depth and at its
        // encoded pixel size.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Keep full quality
        options.inScaled = false;

        Bitmap original = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bufferSize, options);

        // Scale with width and height swapped if the decoded size differs from the image size
        Bitmap rotated;

        // Example: an Image reporting 4000x3000 whose JPEG decodes to 3000x4000 fails this test
        // and is scaled to 3000x4000, which is its own size. A decode of 4000x3000 matches and is
        // kept as it is.
        if (original.getWidth() != width ||
                original.getHeight() != height) {
            rotated = Bitmap.createScaledBitmap(original, height, width, true);
        } else {
            rotated = original;
        }
        Bitmap finalBitmap = Bitmap.createBitmap(
                rotated, 0, 0,
                rotated.getWidth(), rotated.getHeight(),
                null, true);
        // Apply filter
        try {
            Context context = this.page.getApplicationContext();
            // Slider progress is divided by 100, so a progress of 75 gives a strength of 0.75.
            Bitmap filteredBitmap = FilterRenderer.applyFilter(
                    context,
                    finalBitmap,
                    this.page.exposureMode,
                    this.page.filterSeekBar.getProgress() / 100f);

            // Save filtered bitmap
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveToMediaStore(filteredBitmap, fileName);
            } else {
                saveToExternalFile(filteredBitmap, fileName);
            }

        } catch (java.lang.Exception e) {
            // Failures from filtering or saving are rethrown unchecked on this worker thread.
            throw new RuntimeException(e);
        }
        // Closing returns the frame's buffer to the ImageReader that produced it.
        image.close();
    }


}
