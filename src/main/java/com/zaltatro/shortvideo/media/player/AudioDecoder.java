/*
 * Decodes one audio track as a MediaDecoder. Configuration and each output format change
 * re-initialize AudioPlayback with the decoder's format. renderFrame copies the frame's PCM into
 * the playback queue and then hands the frame back. needsData lets the caller stop decoding while
 * about half a second is already buffered.
 */
package com.zaltatro.shortvideo.media.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频解码，解出的PCM写进 AudioPlayback
 */
public class AudioDecoder extends MediaDecoder {

    /**
     * 500000 µs = 0.5 s of buffered audio.
     */
    private static final long MAX_BUFFERED_US = 500000;

    private final AudioPlayback mAudioPlayback;

    public AudioDecoder(MediaExtractor extractor, int trackIndex, AudioPlayback audioPlayback) throws IOException {
        super();
        mAudioPlayback = audioPlayback;
        initCodec(extractor, trackIndex);
    }

    @Override
    protected void configureCodec(MediaCodec codec, MediaFormat format) {
        // No output surface, so PCM arrives in ByteBuffers.
        codec.configure(format, null, null, 0);
        if (mAudioPlayback != null) {
            mAudioPlayback.init(format);
        }
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        if (mAudioPlayback != null) {
            mAudioPlayback.init(format);
        }
    }

    /**
     * 播放队列里不足半秒时才需要继续解码
     */
    public boolean needsData() {
        // Sums queued time and written-but-unplayed time. Example: 300000 + 250000 = 550000 ≥
        // 500000 gives false. With no playback it is always true, so decoding is not throttled.
        return mAudioPlayback == null
                || mAudioPlayback.getQueueBufferTimeUs() + mAudioPlayback.getPlaybackBufferTimeUs() < MAX_BUFFERED_US;
    }

    @Override
    public void renderFrame(FrameInfo info) {
        if (info == null) {
            return;
        }
        if (!info.endOfStream && info.data != null && info.size > 0 && mAudioPlayback != null) {
            ByteBuffer data = info.data;
            // Setting the limit before the position keeps the window [offset, offset+size) valid;
            // setting the position first could exceed the old limit and throw.
            data.limit(info.offset + info.size);
            data.position(info.offset);
            mAudioPlayback.write(data, info.ptsUs);
        }
        // Runs for end-of-stream and empty frames too, so every frame is handed back.
        releaseFrame(info);
    }
}
