/*
 * Creates an H.264 encoder of a given size with surface input and configures it without starting
 * it. VideoProcessor uses it as a probe for hardware encoding. The constructor picks the fps range
 * and configures the codec, isHardwareEncodeEnabled then reads the codec state, and releaseEncoder
 * frees it.
 */
package com.zaltatro.fanxing.shortvideo.controller.media;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;

@TargetApi(value = 18)
public class VideoEncoder2 {
    private static final String LOG_TAG = VideoEncoder2.class.getSimpleName();

    private final EncodeParams params = new EncodeParams();

    private final int width;
    private final int height;

    private String outputPath;

    private MediaCodec mediaCodec = null;
    private MediaCodec.BufferInfo bufferInfo = null;

    private boolean hardwareEnabled = true;

    public VideoEncoder2(int width, int height, Camera.Parameters parameters, String outputPath) {
        this.width = width;
        this.height = height;
        params.selectPreviewFpsRange(parameters);
        this.outputPath = outputPath;
        prepareEncoder();
    }

    public void setHardwareEnabled(boolean b) {
        hardwareEnabled = b;
    }


    private void prepareEncoder() {
        if (mediaCodec != null) {
            Log.e(LOG_TAG, "prepareEncoder called twice?");
            return;
        }
        String mimeType = params.mimeType;
        if (mimeType == null) {
            Log.e(LOG_TAG, "MIME type error!");
            return;
        }
        bufferInfo = new MediaCodec.BufferInfo();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            // Set some properties. Failing to specify some of these can cause the MediaCodec
            // configure() call to throw an unhelpful exception.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatSurface);
            // Bit rate and frame rate are fixed here; mimeType is the only value read from
            // EncodeParams.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2 * 1024 * 1024);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);// 设置帧率
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);//设置关键帧频率（秒）
            mediaCodec = MediaCodec.createEncoderByType(mimeType);
            // "configure" is what throws an exception if a parameter is bad.
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (FileNotFoundException e) {
            // Any failure releases the codec and leaves mediaCodec null, so
            // isHardwareEncodeEnabled reports false instead of the constructor throwing.
            releaseEncoder();
        } catch (Exception e) {
            releaseEncoder();
            e.printStackTrace();
        }
    }

    public void releaseEncoder() {
        try {
            // stop() is attempted only when hardware encoding counts as enabled; otherwise the
            // codec is released directly.
            if (isHardwareEncodeEnabled() && mediaCodec != null) {
                mediaCodec.stop();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "releaseEncoder error!");
        } finally {
            // The finally block always releases and nulls the codec, so a second call finds null
            // and does nothing.
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        }
    }

    public boolean isHardwareEncodeEnabled() {
        // Returns true only on API 21 or later, with a configured codec, and with hardwareEnabled
        // set. For example, a configured codec on API 23 with the flag cleared yields false.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean b = supported && this.mediaCodec != null;
        if (b) {
            b = this.hardwareEnabled;
        }
        return b;
    }
}
