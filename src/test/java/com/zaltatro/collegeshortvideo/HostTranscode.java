package com.zaltatro.collegeshortvideo;

import com.zaltatro.shortvideo.media.process.NativeTranscodeCallback;
import com.zaltatro.shortvideo.media.process.Transcode;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the media engine's transcoder (native library "mediabase"): Transcode's native
 * methods write the target with the served ffmpeg (H.264 and AAC in MP4). The frames that the
 * engine hands over come out of the GL filters, whose stand-in on this host passes the picture
 * through unchanged and draws nothing into the buffer, so the frames are taken from the
 * extractor's source as they are; the sound is the source's. The frames written report the
 * progress, and the end of the frames completes the file.
 */
@Implements(Transcode.class)
public class HostTranscode {

    private NativeTranscodeCallback callback;
    private String source;
    private String target;
    private Thread encoder;
    private volatile boolean encoded;
    private volatile boolean cancelled;

    @Implementation
    protected long createTranscode(long mediaExtractor, String target, AudioProcessParam param, String command,
                                   NativeTranscodeCallback callback) {
        this.source = HostFfmpegExtractor.pathOf(mediaExtractor);
        this.target = target;
        this.callback = callback;
        return 1;
    }

    @Implementation
    protected void startTranscode(long handle) {
        encoder = new Thread(() -> encoded = source != null && HostFFmpegCmd.ffmpeg("-i", source, "-map", "0:v:0",
                "-map", "0:a?", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-movflags", "+faststart", "-f", "mp4", target), "transcode");
        encoder.start();
    }

    @Implementation
    protected void writeVideo(long handle, byte[] data, long pts, int width, int height) {
        callback.onProgress(pts);
    }

    @Implementation
    protected void finishVideoDecode(long handle) {
        new Thread(() -> {
            try {
                encoder.join();
            } catch (InterruptedException e) {
                return;
            }
            if (cancelled) {
                return;
            }
            if (encoded) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }, "transcode-end").start();
    }

    @Implementation
    protected void cancel(long handle) {
        cancelled = true;
        callback.onCancel();
    }

    @Implementation
    protected void stopTranscode(long handle) {
    }

    @Implementation
    protected void releaseTranscode(long handle) {
    }
}
