/*
 * Runs an ONNX model on one bitmap and returns the raw output as a float[][][]. The bitmap is
 * scaled to 640x640 and turned into planar RGB floats from 0 to 1. These are wrapped as a
 * 1x3x640x640 tensor and fed to the model's first input. A session is created and closed on every
 * call.
 */
package unnamed;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Map;

public abstract class OnnxInference {
    public static float[][][] runInference(Bitmap bitmap, String modelPath) throws OrtException {
        // 预处理图像
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 640, 640, true);
        int inputWidth = resized.getWidth();
        int inputHeight = resized.getHeight();
        float[] input = new float[3 * inputHeight * inputWidth];

        for (int y = 0; y < inputHeight; y++) {
            for (int x = 0; x < inputWidth; x++) {
                int pixel = resized.getPixel(x, y);
                // Alpha is dropped: 0xFF8040C0 gives r 128/255, g 64/255, b 192/255.
                float r = ((pixel >> 16) & 0xFF) / 255.0f;
                float g = ((pixel >> 8) & 0xFF) / 255.0f;
                float b = (pixel & 0xFF) / 255.0f;
                // Planar layout: all red values come first, then green at offset 409600 (640 x
                // 640), then blue at 819200.
                int index = y * inputWidth + x;
                input[index] = r;
                input[inputHeight * inputWidth + index] = g;
                input[2 * inputHeight * inputWidth + index] = b;
            }
        }

        OrtEnvironment env = OrtEnvironment.getEnvironment();
        OrtSession session = env.createSession(modelPath, new OrtSession.SessionOptions());

        // 获取模型输入名
        String inputName = session.getInputNames().iterator().next();
        OnnxTensor inputTensor = OnnxTensor.createTensor(env, FloatBuffer.wrap(input), new long[]{1, 3, 640, 640});
        try {
            // 推理
            try (OrtSession.Result results = session.run(Collections.singletonMap(inputName, inputTensor))) {
                // 提取输出
                float[][][] output = null;
                // With several outputs, the last one iterated is returned. Each output must cast
                // to float[][][], or a ClassCastException is thrown.
                for (Map.Entry<String, OnnxValue> entry : results) {
                    OnnxValue outputValue = entry.getValue();
                    output = (float[][][]) outputValue.getValue();
                }
                return output;
            }
        } finally {
            inputTensor.close();
            session.close();
            env.close();
        }
    }

}
