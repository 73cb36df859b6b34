/*
 * Turns rotation-vector sensor events into a smoothed pitch in whole degrees and passes it to the
 * camera page through a UI-thread runnable. Each event becomes a rotation matrix, which is
 * remapped and reduced to orientation angles. The pitch is then averaged over the samples kept
 * from the last half second of event timestamps.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;

import site.zallavo.smartcamera.pages.CameraPage;

public final class DeviceOrientationListener implements SensorEventListener {
    public final SensorManager sensorManager;
    public FloatCallbacks listener;
    public Sensor sensor;
    public final float[] rotationMatrix = new float[9];
    public final float[] orientation = new float[3];
    public boolean active = false;
    /**
     * 500e6 ns is 0.5 s, the width of the averaging window, measured on sensor event timestamps.
     */
    private static final long SLIDING_WINDOW_NS = (long) 500e6;
    public final LinkedList<TimedValue> samples = new LinkedList<TimedValue>();



    public DeviceOrientationListener(CameraPage cameraPage) {
        // 获取Sensor传感器管理器
        sensorManager = (SensorManager) cameraPage.getSystemService(Context.SENSOR_SERVICE);
        listener = new FloatCallbacks(cameraPage);
        // 获取旋转矢量传感器
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (listener != null && sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            listener.getClass();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR || listener == null) {
            return;
        }
        float[] rotationVector = event.values;
        float[] R = rotationMatrix;
        SensorManager.getRotationMatrixFromVector(R, rotationVector);
        float[] R_adj = new float[9];
        // Maps the device Y axis to world Z, the usual remap for a device held upright, so the
        // pitch is measured from that pose.
        SensorManager.remapCoordinateSystem(R,
                SensorManager.AXIS_X,
                SensorManager.AXIS_Z,
                R_adj);
        float[] orientation = this.orientation;
        SensorManager.getOrientation(R_adj, orientation);

        // 俯仰角，按时间戳保留最近 0.5 秒的采样
        float rawDeg = (float) (-Math.toDegrees(orientation[1]));
        long now = event.timestamp;
        samples.addLast(new TimedValue(now, rawDeg));
        // Drops samples more than 0.5 s older than the newest one. The newest sample is always
        // kept, so the list is never empty when it is averaged below.
        while (!samples.isEmpty() && now - samples.getFirst().timestamp > SLIDING_WINDOW_NS) {
            samples.removeFirst();
        }
        float sum = 0;
        for (TimedValue tv : samples) sum += tv.value;
        float avgDeg = sum / samples.size();

        // 平均值取整后减 1 度
        int rounded = Math.round(avgDeg) - 1;

        // -90 度按 90 度处理
        if (rounded == -90) {
            rounded = 90;
        }

        FloatCallbacks host = listener;
        // The result is delivered as mode 0 of UiUpdateRunnable, run on the page's UI thread.
        host.page.runOnUiThread(new UiUpdateRunnable(host, rounded, 0));
    }
}
