/*
 * Camera frames reach the screen through one path: onSurfaceCreated makes the OES texture and
 * program, each new frame requests a render, and onDrawFrame latches the frame and draws a
 * full-screen quad through the filter shader. applyFilter and setOpacity change only filterParams
 * and strength, which onDrawFrame reads on every draw. The texture is static, so a second renderer
 * would replace the one the camera writes to. listener must be set before the GL surface is
 * created, or startPreview is not called from here.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Preview renderer: the camera writes into an external OES texture (surfaceTexture) and each frame
 * is drawn with the current filter (FilterRenderer config) mixed in by strength and opacity.
 * Once the texture exists the pending CameraSurfaceHandler (listener) starts the camera session.
 */
public final class FilterPreviewRenderer implements GLSurfaceView.Renderer {
    /**
     * Stays null until onSurfaceCreated runs, and onDrawFrame draws nothing while it is null.
     */
    public static SurfaceTexture surfaceTexture;

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * With saturation 0 the filtered colour becomes its grey, and with 1 it stays as it is; the
     * result is clamped before the mix. Example: r 0.4, multiply 1.5, offset 0, saturation 1 gives
     * f 0.6, and strength 0.5 draws 0.5.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform vec3 uMultiply;\n"
            + "uniform vec3 uOffset;\n"
            + "uniform float uSaturation;\n"
            + "uniform float uStrength;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "  vec3 f = color.rgb * uMultiply + uOffset;\n"
            + "  float grey = dot(f, vec3(0.299, 0.587, 0.114));\n"
            + "  f = vec3(grey) + (f - vec3(grey)) * uSaturation;\n"
            + "  gl_FragColor = vec4(mix(color.rgb, clamp(f, 0.0, 1.0), uStrength), 1.0);\n"
            + "}\n";
    /**
     * Full-screen quad as a triangle strip, in the order bottom-left, bottom-right, top-left,
     * top-right; TEX gives the matching corners before texMatrix turns them.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public final GLSurfaceView glView;
    public CameraSurfaceHandler listener;
    // filter strength 0..1, set from the filter seek bar (ViewHeightRunnable 0)
    public float strength = 1.0f;
    public int currentProgram;
    public int textureId;
    // multiply r,g,b, offset r,g,b, saturation of the current filter
    public float[] filterParams = {1f, 1f, 1f, 0f, 0f, 0f, 1f};
    /**
     * The 4x4 matrix from the SurfaceTexture, refreshed every frame.
     */
    private final float[] texMatrix = new float[16];
    private final FloatBuffer quadBuffer = asBuffer(QUAD);
    private final FloatBuffer texBuffer = asBuffer(TEX);

    public FilterPreviewRenderer(GLSurfaceView glView) {
        this.glView = glView;
    }

    /** Switches to filter id ("default" = none); runs on the GL thread. */
    public void applyFilter(String id) throws JSONException {
        // A missing config falls back to the identity values, and malformed JSON throws
        // JSONException out of this method.
        String config = "default".equals(id) ? null : FilterRenderer.readFilterConfig(glView.getContext(), id);
        // The array is replaced as a whole rather than changed in place. The default values keep
        // every colour, so "default" draws the camera image unchanged at any strength.
        filterParams = config == null ? new float[]{1f, 1f, 1f, 0f, 0f, 0f, 1f}
                : FilterRenderer.parseParams(new JSONObject(config));
        glView.requestRender();
    }

    /** Filter opacity from the seek bar; applied on the GL thread as the strength. */
    public void setOpacity(float opacity) {
        glView.queueEvent(new ViewHeightRunnable(this, opacity, 0));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        // External textures support only CLAMP_TO_EDGE wrapping, so the wrap settings below keep
        // to it.
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        // Each new camera frame asks the view for a render, which is what makes onDrawFrame latch
        // it.
        surfaceTexture.setOnFrameAvailableListener(texture -> glView.requestRender());
        currentProgram = buildProgram();
        // Published so FilterRenderer sees the program built here.
        FilterRenderer.currentProgram = currentProgram;
        if (listener != null) {
            listener.startPreview(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // 0 means no program has been built yet.
        if (surfaceTexture == null || currentProgram == 0) {
            return;
        }
        // updateTexImage latches the newest frame on this GL thread, and the transform matrix is
        // read after it because the matrix can change with each frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(currentProgram);
        // Attribute and uniform locations are looked up again on every frame rather than cached.
        int position = GLES20.glGetAttribLocation(currentProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(currentProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quadBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(currentProgram, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(currentProgram, "uMultiply"), filterParams[0], filterParams[1], filterParams[2]);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(currentProgram, "uOffset"), filterParams[3], filterParams[4], filterParams[5]);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(currentProgram, "uSaturation"), filterParams[6]);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(currentProgram, "uStrength"), strength);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(currentProgram, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Links the fixed vertex and fragment shaders; the compiled shader handles are attached and
     * not kept anywhere.
     */
    private static int buildProgram() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer asBuffer(float[] data) {
        // Client-side vertex arrays need a direct buffer in native byte order, with 4 bytes per
        // float; the position is reset to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
