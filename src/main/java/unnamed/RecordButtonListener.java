/*
 * Turns touches on a record button into a press-and-hold gesture. A press schedules a delayed task
 * on the main looper, and a release or cancel removes it. The recording flag is shared with that
 * task. On release while the flag is true, the icon is reset; if the fragment is attached to a
 * CameraPage whose audio recorder is running, recording stops and a toast is shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class RecordButtonListener implements View.OnTouchListener {
    public final CameraFragment owner;
    public final Handler handler;
    /**
     * This holds the task from the latest press and is replaced on each ACTION_DOWN.
     */
    public TaskRunnable longPressTask;
    public boolean recording;

    public RecordButtonListener(CameraFragment owner) {
        this.owner = owner;
        recording = false;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any task left from a previous press is removed, so at most one is pending.
                handler.removeCallbacks(longPressTask);
                recording = false;
                longPressTask = new TaskRunnable(this, 3);
                // TaskRunnable action 3 runs only if the finger stays down for 500 ms; an earlier
                // release or cancel removes it.
                handler.postDelayed(longPressTask, 500);
                break;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressTask);

                // recording is reset on ACTION_DOWN, so here it is true only if it was set after
                // the press began.
                if (recording) {
                    recording = false;
                    if (v instanceof ImageView && v.isAttachedToWindow()) {
                        ((ImageView) v).setImageResource(R.drawable.audio_icon);
                    }

                    Fragment fragment = owner;

                    // The isAdded and activity type checks keep the cast below from failing when
                    // the fragment is detached or hosted by another activity.
                    if (fragment.isAdded() && fragment.getActivity() instanceof CameraPage) {
                        CameraPage page = (CameraPage) fragment.getActivity();
                        if (page.audioRecorder.isRecording()) {
                            page.audioRecorder.stopRecording();
                            Toast.makeText(page, "录音已停止", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            // A cancel resets the icon and flag but does not stop the recorder.
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                recording = false;
                if (v instanceof ImageView && v.isAttachedToWindow()) {
                    ((ImageView) v).setImageResource(R.drawable.audio_icon);
                }
                break;
        }
        // Returning true consumes every event, so the view's own touch and click handling never
        // runs.
        return true;
    }
}
