/*
 * Encodes textures to H.264 through a MediaCodec input Surface. start configures and starts the
 * codec and gets its input Surface. create then builds a separate EGL context that shares the
 * caller's context, with a window surface on that Surface. Each encode draws one texture there,
 * stamps it with a nanosecond presentation time, swaps buffers and passes finished output to the
 * data callback. create and encode put back whatever EGL binding was current before them. stop
 * drains to end of stream once, then releases the codec, the Surface and the EGL objects.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.zaltatro.shortvideo.media.effect.TextureDrawer;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;

import java.nio.ByteBuffer;

/**
 * MediaCodec H.264 编码：把纹理画到编码器的输入Surface，编码结果回调给调用方
 */
public class SurfaceVideoEncoder implements IVideoEncoder {

    private static final String TAG = SurfaceVideoEncoder.class.getSimpleName();
    /**
     * Each dequeue in drain waits up to 10 ms. At end of stream, drain returns after 101 timed-out
     * waits in total, so stop can block for about a second.
     */
    private static final long DRAIN_TIMEOUT_US = 10000;

    private final VideoStreamFormat mFormat;
    private final IEncoderDataCallback mCallback;
    private final IEncoderListener mListener;
    /**
     * Reused by every dequeue, so its fields are only valid until the next dequeueOutputBuffer
     * call.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec mCodec;
    private Surface mInputSurface;
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
    private final TextureDrawer mDrawer = new TextureDrawer();
    /**
     * Set only once the EGL surface and drawer are set up in create; encode and the final drain
     * depend on it.
     */
    private boolean mReady;
    /**
     * Set by the first stop and never cleared, so a stopped instance stays not ready and cannot be
     * started again.
     */
    private boolean mStopped;

    public SurfaceVideoEncoder(VideoStreamFormat format, IEncoderDataCallback callback, IEncoderListener listener) {
        mFormat = format;
        mCallback = callback;
        mListener = listener;
    }

    @Override
    public void start() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mFormat.width, mFormat.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mFormat.bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFormat.frameRate);
            // KEY_I_FRAME_INTERVAL is in seconds while gopSize is in frames, so it is divided by
            // the frame rate with integer division and floored at 1. For example, gop 30 at 30 fps
            // gives 1, gop 90 gives 3, and gop 20 gives 0, which becomes 1.
            int interval = mFormat.frameRate > 0 ? Math.max(1, mFormat.gopSize / mFormat.frameRate) : 1;
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, interval);
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The MediaCodec API requires createInputSurface to run after configure and before
            // start.
            mInputSurface = mCodec.createInputSurface();
            mCodec.start();
        } catch (Exception e) {
            SVLog.e(TAG, "start encoder failed: " + e.getMessage());
            // Clears mCodec and mInputSurface, so a later create returns at once and the encoder
            // never becomes ready.
            releaseCodec();
            if (mListener != null) {
                mListener.onError(IEncoderListener.ERROR_CONFIGURE);
            }
        }
    }

    @Override
    public void create(EGLContext sharedContext) {
        // Does nothing if start failed or was never called.
        if (mCodec == null || mInputSurface == null) {
            return;
        }
        // Saves the caller's binding so that the finally block can restore it after making the
        // encoder context current.
        EGLDisplay oldDisplay = EGL14.eglGetCurrentDisplay();
        EGLSurface oldDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface oldRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext oldContext = EGL14.eglGetCurrentContext();
        try {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(mDisplay, version, 0, version, 1);
            // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder;
            // RGBA8888 with ES 2.0 is what the drawer renders with.
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] <= 0) {
                throw new IllegalStateException("eglChooseConfig failed");
            }
            int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            // Sharing the caller's context lets this context sample texture ids created on the
            // caller's context; with null it gets a private context.
            mContext = EGL14.eglCreateContext(mDisplay, configs[0],
                    sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, ctxAttribs, 0);
            // The window surface wraps the codec's input Surface, so each eglSwapBuffers submits
            // one frame to the encoder.
            mSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], mInputSurface, new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
            mDrawer.init();
            mReady = true;
        } catch (Exception e) {
            // On failure mReady stays false, so encode ignores frames; anything already created is
            // destroyed by stop.
            SVLog.e(TAG, "create EGL failed: " + e.getMessage());
            if (mListener != null) {
                mListener.onError(IEncoderListener.ERROR_EGL);
            }
        } finally {
            // If no display was current before the call, the encoder context is left current on
            // this thread.
            if (oldDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(oldDisplay, oldDraw, oldRead, oldContext);
            }
        }
    }

    @Override
    public boolean isReady() {
        return mReady && !mStopped;
    }

    @Override
    public void encode(int textureId, float[] matrix, long ptsMs, Object extra) {
        // Frames that arrive before create succeeds or after stop are dropped without error.
        if (!isReady()) {
            return;
        }
        EGLDisplay oldDisplay = EGL14.eglGetCurrentDisplay();
        EGLSurface oldDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface oldRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext oldContext = EGL14.eglGetCurrentContext();
        // Switches to the encoder surface for this frame only; the caller's binding is restored
        // before draining.
        EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
        GLES20.glViewport(0, 0, mFormat.width, mFormat.height);
        mDrawer.draw(textureId);
        // Converts milliseconds to nanoseconds: 40 ms becomes 40,000,000 ns, which the callback
        // later receives as 40,000 µs.
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, ptsMs * 1000000L);
        EGL14.eglSwapBuffers(mDisplay, mSurface);
        if (oldDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(oldDisplay, oldDraw, oldRead, oldContext);
        }
        // Non-blocking drain: it returns at the first 10 ms timeout, so output can trail input by
        // a few frames until the end-of-stream drain.
        drain(false);
    }

    /**
     * Pulls finished buffers from the codec until it times out (normal mode) or reaches end of
     * stream. With endOfStream, it first signals end of input on the Surface and then keeps
     * waiting.
     */
    private void drain(boolean endOfStream) {
        if (mCodec == null) {
            return;
        }
        if (endOfStream) {
            mCodec.signalEndOfInputStream();
        }
        int tries = 0;
        while (true) {
            // Each call overwrites mBufferInfo with the offset, size, flags and timestamp of the
            // returned buffer.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, DRAIN_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // In normal mode the first timeout ends the drain. At end of stream the tries
                // counter is never reset, so it caps the total timeouts.
                if (!endOfStream || ++tries > 100) {
                    return;
                }
                continue;
            }
            // Other negative codes, such as an output format change, carry no data, so the loop
            // simply dequeues again.
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = mCodec.getOutputBuffer(index);
            // Codec-config buffers (parameter sets) are held back from the callback; only frame
            // data is passed on.
            boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (buffer != null && mBufferInfo.size > 0 && !config && mCallback != null) {
                // Copies the bytes into a new array so the codec buffer can be released right
                // after the callback returns.
                byte[] data = new byte[mBufferInfo.size];
                buffer.position(mBufferInfo.offset);
                buffer.get(data, 0, mBufferInfo.size);
                boolean key = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                mCallback.encoderDataCallback(data, 0, mBufferInfo.size, mFormat.width, mFormat.height,
                        key, mBufferInfo.presentationTimeUs);
            }
            // Every dequeued buffer is released, including skipped or empty ones; otherwise the
            // codec runs out of output buffers.
            mCodec.releaseOutputBuffer(index, false);
            // The end-of-stream buffer ends the drain; this is how drain(true) normally returns.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    @Override
    public void stop() {
        // Repeated calls do nothing.
        if (mStopped) {
            return;
        }
        mStopped = true;
        try {
            // End of stream is signalled only when create succeeded; otherwise the codec is
            // released without a final drain.
            if (mReady) {
                drain(true);
            }
        } catch (Exception e) {
            // Drain failures are only logged, so codec and EGL release still run.
            SVLog.e(TAG, "drain on stop failed: " + e.getMessage());
        }
        releaseCodec();
        // Destroys the encoder surface and context but does not terminate the display.
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
            }
            if (mContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mDisplay, mContext);
            }
        }
        mSurface = EGL14.EGL_NO_SURFACE;
        mContext = EGL14.EGL_NO_CONTEXT;
        mReady = false;
    }

    /**
     * Can run after a partial start failure. A failing codec stop is logged and release still
     * follows, and both fields are cleared so a second call does nothing.
     */
    private void releaseCodec() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                SVLog.e(TAG, "codec stop: " + e.getMessage());
            }
            mCodec.release();
            mCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
