package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Still-photo filters. A filter is a small JSON config:
 * {"multiply":[r,g,b], "offset":[r,g,b], "saturation":s} with channels in 0..1, applied as
 * c' = c * multiply + offset, then mixed toward grey by saturation. The config of filter "id" is
 * "filter.json" in the unzipped pack (dataDir/data/camera/filter/id/) or assets "filter/id.json".
 */
public final class FilterRenderer {
    // GL program last built by the preview renderer (0 = none yet)
    public static int currentProgram;

    private FilterRenderer() {
    }

    /** The filter's JSON text, or null when neither the pack nor an asset has one. */
    public static String readFilterConfig(Context context, String name) {
        File packFile = new File(context.getDataDir() + "/data/camera/filter/" + name, "filter.json");
        try (InputStream in = packFile.isFile() ? new FileInputStream(packFile)
                : context.getAssets().open("filter/" + name + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap applyBlueMistFilter(Context context, Bitmap bitmap) throws JSONException {
        return applyFilter(context, bitmap, "blue_mist_change", 1.0f);
    }

    /**
     * Filtered copy of bitmap at strength 0..1 (0 = original). "default", a null id or a missing
     * config return the bitmap unchanged.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, String filterId, float strength) throws JSONException {
        if (filterId == null || "default".equals(filterId)) {
            return bitmap;
        }
        String config = readFilterConfig(context, filterId);
        if (config == null) {
            return bitmap;
        }
        float[] params = parseParams(new JSONObject(config));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float s = Math.max(0f, Math.min(1f, strength));
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ((p >> 16) & 0xFF) / 255f;
            float g = ((p >> 8) & 0xFF) / 255f;
            float b = (p & 0xFF) / 255f;
            float fr = r * params[0] + params[3];
            float fg = g * params[1] + params[4];
            float fb = b * params[2] + params[5];
            float grey = 0.299f * fr + 0.587f * fg + 0.114f * fb;
            fr = grey + (fr - grey) * params[6];
            fg = grey + (fg - grey) * params[6];
            fb = grey + (fb - grey) * params[6];
            pixels[i] = (p & 0xFF000000)
                    | (toByte(r + (fr - r) * s) << 16)
                    | (toByte(g + (fg - g) * s) << 8)
                    | toByte(b + (fb - b) * s);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** multiply r,g,b, offset r,g,b, saturation; absent values leave the colour as it is. */
    public static float[] parseParams(JSONObject config) {
        float[] params = {1f, 1f, 1f, 0f, 0f, 0f, 1f};
        JSONArray multiply = config.optJSONArray("multiply");
        JSONArray offset = config.optJSONArray("offset");
        for (int c = 0; c < 3; c++) {
            if (multiply != null) {
                params[c] = (float) multiply.optDouble(c, 1.0);
            }
            if (offset != null) {
                params[3 + c] = (float) offset.optDouble(c, 0.0);
            }
        }
        params[6] = (float) config.optDouble("saturation", 1.0);
        return params;
    }

    private static int toByte(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
