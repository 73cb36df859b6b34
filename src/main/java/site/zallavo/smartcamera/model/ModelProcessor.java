/*
 * Prepares and runs pose models. A model asset is copied to internal storage so code can open it
 * by file path. ONNX inference on a bitmap is flattened into a float array, and native methods
 * handle templates, camera frames and drawing. The native methods work only if the static loader
 * below succeeded.
 */
package site.zallavo.smartcamera.model;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import site.zallavo.smartcamera.javabean.PoseResult;
import site.zallavo.smartcamera.javabean.TemplateResult;

import unnamed.ModelOutputToInt;
import unnamed.OnnxInference;
import unnamed.PhotoMapper;

public class ModelProcessor {
    private static final String TAG = "ModelProcessor";
    private float[][][] result;

    static {
        try {
            // A load failure is swallowed here, so the class still initialises and the error shows
            // up as UnsatisfiedLinkError on the first native call.
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            // 本地库加载失败时静默忽略
        }
    }

    public static int getFlatLength(float[] array) {
        return array.length;
    }

    /**
     * 从 assets 拷贝模型到应用内部存储
     */
    @NonNull
    public String copyModelToInternalStorage(Context context, String assetName) {
        File file = new File(context.getFilesDir(), assetName);
        // An existing file is reused as it is, so a changed asset is not copied again while the
        // old file remains.
        if (file.exists()) return file.getAbsolutePath();

        try (InputStream is = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(file)) {

            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial copy; the path is still returned below even though no file is
            // then at it.
            file.delete();
        }

        return file.getAbsolutePath();
    }
    // 本地声明native方法,由c++与jni共同实现结构体的获取和转换
    public native TemplateResult getTemplateData(Bitmap bitmap, String poseModelPath);

    public float[] runInferenceAndFlattenArray(String path, Bitmap photo){
        try {
            // Cleared first so that a null photo or a throwing run cannot leave the previous
            // call's output in this shared field.
            result = null;
            if(photo != null){
                result = OnnxInference.runInference(photo, path);
            }
            if(result != null){
                float[] temp = new float[Arrays.stream(result).flatMap(new PhotoMapper(2)).mapToInt(new ModelOutputToInt()).sum()];
                float[][] first = result[0];
                int index = 0;
                // 按列展开第一个输出
                for(int col = 0; col < first[0].length; col++){
                    for(int row = 0; row < first.length; row++){
                        temp[index++] = first[row][col];
                    }
                }
                return temp;
            }
        }catch (Exception e){
            // 推理失败时返回 null
        }
        return null;
    }

    public native PoseResult modelProcess(byte[] nv21, int frameWidth, int frameHeight,
                                          int overlayWidth, int overlayHeight, int[][] templateKeypoints,
                                          int templateWidth,int templateHeight, String poseModelPath);
    public native Bitmap draw(byte[] yuv, int yuvLen, int w,
                              int h,int padding, Bitmap bitmap,
                              String path);
}
