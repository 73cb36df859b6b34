/*
 * Holds an AudioRecord and the thread reading from it. Capture stops in three steps: clearing the
 * volatile flag, stopping the recorder, and waiting briefly for the reader thread.
 */
package unnamed;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;

public final class AudioRecorder {
    public AudioRecord recorder;
    public AudioTrack audioTrack;
    public int bufferSize;
    public Thread thread;
        /**
         * Volatile, so a reader thread sees the cleared flag without any locking.
         */
        public volatile boolean recording;
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public boolean isRecording() {
        return this.recording && this.recorder != null && this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    public void stopRecording() {
        if (this.recording) {
            this.recording = false;
            if (this.recorder != null) {
                try {
                    this.recorder.stop();
                } catch (IllegalStateException ignored) {
                }
            }
            if (this.thread != null) {
                this.thread.interrupt();
                try {
                    // Waits at most 300 ms. If the thread is still running after that,
                    // stopRecording returns anyway.
                    this.thread.join(300);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
