package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Mode 1: a small filter pack already read into memory is written to its file and unzipped like a
 * streamed one (WorkRunnable 7). Mode 0: one base64 PCM chunk (16 kHz mono 16-bit) of the voice
 * reply is played on the page's audio thread.
 */
public final class MediaTaskRunnable implements Runnable {
    public final int mode;
    public byte[] bytes;
    public File file;
    public Context context;
    public FilterDownloadCallback listener;
    public DownloadCallback callback;
    public boolean[] streamFlags;
    public String audioChunk;
    public boolean[] finishedFlags;

    public MediaTaskRunnable(byte[] bytes, File file, Context context, FilterDownloadCallback listener, int mode) {
        this.bytes = bytes;
        this.file = file;
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    public MediaTaskRunnable(DownloadCallback callback, boolean[] streamFlags, String audioChunk, boolean[] finishedFlags) {
        this.callback = callback;
        this.streamFlags = streamFlags;
        this.audioChunk = audioChunk;
        this.finishedFlags = finishedFlags;
        this.mode = 0;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                listener.reportFailure("下载错误: " + e.getMessage());
                return;
            }
            new WorkRunnable(context, file, listener, 7).run();
            return;
        }
        CameraPage page = (CameraPage) callback.context;
        byte[] pcm = Base64.decode(audioChunk, Base64.DEFAULT);
        if (pcm.length == 0) {
            return;
        }
        AudioRecorder recorder = page.audioRecorder;
        // One track is kept on the recorder and reused for every chunk of the reply.
        if (recorder.audioTrack == null) {
            int min = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 32000), AudioTrack.MODE_STREAM);
        }
        page.xiaohuiPlaying = true;
        if (recorder.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            recorder.audioTrack.play();
        }
        recorder.audioTrack.write(pcm, 0, pcm.length);
    }
}
