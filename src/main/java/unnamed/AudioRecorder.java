package unnamed;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;

public final class AudioRecorder {
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;
    public int bufferSize;
    public Thread recordThread;
        public volatile boolean isRecording;
    public ByteArrayOutputStream baos;
    public boolean isRecording() {
        // State 3 is AudioRecord.RECORDSTATE_RECORDING. All three conditions must hold.
        return this.isRecording && this.audioRecord != null && this.audioRecord.getRecordingState() == 3;
    }

    public void stopRecording() {
        // A second call does nothing once the flag is cleared. The flag is volatile, so other
        // threads see the change.
        if (this.isRecording) {
            this.isRecording = false;
            if (this.audioRecord != null) {
                try {
                    this.audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
            }
            if (this.recordThread != null) {
                this.recordThread.interrupt();
                try {
                    // Waits at most 300 ms, so the thread may still be alive afterwards.
                    // Re-setting the interrupt keeps the caller's interrupt visible.
                    this.recordThread.join(300);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
