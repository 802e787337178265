/*
 * Single entry point for video encoders. Every request, hardware or software, yields a
 * SurfaceVideoEncoder built from the given format, data callback and error listener. A software
 * request differs only by writing an info log line first.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.SurfaceVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

/**
 * 创建视频编码器
 */
public final class EncoderFactory {

    private EncoderFactory() {
    }

    /**
     * @param hardware 是否用硬件编码；本模块只带 MediaCodec 编码器，软件编码的请求也用它完成
     */
    public static IVideoEncoder createVideoEncoder(VideoStreamFormat format, IEncoderDataCallback callback,
                                                   boolean hardware, IEncoderListener listener) {
        if (!hardware) {
            SVLog.i("EncoderFactory", "software encoder requested, using MediaCodec");
        }
        return new SurfaceVideoEncoder(format, callback, listener);
    }
}
