/*
 * Runs a surface-input H.264 encoder on its own Looper thread and feeds it GL textures drawn from
 * the caller's EGL context. create starts the thread, waits on mReadyFence until the handler
 * exists, then posts MSG_EGL_CREATE so the encoder thread sets up EGL and makes the codec's input
 * surface current. encode posts each texture as a DataInfo message. The encoder thread draws it,
 * stamps the surface, swaps buffers and drains the output to the callback given at construction.
 * stop posts MSG_STOP_ENCODE, which drains to end of stream, releases everything and quits the
 * Looper, after which run clears the ready state.
 */
package com.zaltatro.common.player.liveplayer.hardware;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.common.player.liveplayer.gles.EglCore;
import com.zaltatro.common.player.liveplayer.gles.FullFrameRect;
import com.zaltatro.common.player.liveplayer.gles.Texture2dProgram;
import com.zaltatro.common.player.liveplayer.gles.WindowSurface;

public class VideoEncoder implements Runnable{
    public final static int MSG_EGL_CREATE = 0;
    public final static int MSG_VIDEO_ENCODE = 1;
    public final static int MSG_STOP_ENCODE = 2;
    private final String TAG = "KugouPlayer";

    private VideoEncoderCore mEncoder = null;

    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    private FullFrameRect mFullScreen;
    /**
     * Guards mReady, mRunning and mHandler, which are shared between the calling thread and the
     * encoder thread.
     */
    private Object mReadyFence = new Object();
    private EncoderHandler mHandler;
    private boolean mReady = false;
    private boolean mRunning = false;

    private UseSense mUseSense = UseSense.SENSE_LIVE;

    public class DataInfo {
        public int mTextureID;
        public float[] mTransform;
        public long mTimestamp;
        public byte[] mLyricByte;
        DataInfo(int textureID, float[] transform, long timestamp, byte[] lyricByte) {
            mTextureID = textureID;
            mTransform = transform;
            mTimestamp = timestamp;
            mLyricByte = lyricByte;
        }
    }

    /**
     * The codec is configured and started here on the calling thread, before any encoder thread
     * exists; configure failures escape as NotSupportDecoderException.
     */
    public VideoEncoder(int width, int height, int fps, int bitrate, int  iFrameInterval, VideoEncoderCore.onEncoderDataCallback callback) {
        mEncoder = new VideoEncoderCore();
        mEncoder.initialized(width, height, fps, bitrate, iFrameInterval);
        mEncoder.setEncoderDataCallback(callback);
    }

    @Override
    public void run() {
        // Looper.prepare must come before the Handler is created so that the handler binds to this
        // thread's queue.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler();
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks, handling messages, until releaseEncoder quits the Looper.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
        mHandler = null;
    }

    /**
     * Blocks until the codec reports its output format or is released; see
     * VideoEncoderCore.getFormatInfo.
     */
    public long getFormatInfo(byte[] sps, byte[] pps) {
        return mEncoder.getFormatInfo(sps, pps);
    }
    
    public void create(EGLContext eglContext, UseSense useSense) {
        Log.d(TAG, "Encoder: startRecording()");
        mUseSense = useSense;
        synchronized (mReadyFence) {
            // A second create while the thread runs returns without posting another
            // MSG_EGL_CREATE.
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            // Waits in a loop to guard against spurious wakeups; an interrupt is swallowed and the
            // wait continues.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {}
            }
        }
        // mHandler is read outside the lock here; this works because mReady was already seen as
        // true.
        Message msg = mHandler.obtainMessage(MSG_EGL_CREATE, eglContext);
        mHandler.sendMessage(msg);
    }

    public void start() {
        mEncoder.start();
    }

    /**
     * Written only by encode, so frames must arrive with strictly increasing timestamps; after
     * 1000, a frame stamped 1000 or 999 is dropped.
     */
    private long mLastEncoderTimestamp = -1;
    public void encode(int textureID, float[] transform, long timeStamp, byte[] lyricByte) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        if (timeStamp == 0 || transform == null || timeStamp <= mLastEncoderTimestamp) {
            Log.e(TAG, "can't encode video data!");
            return;
        }
        // canEncode may also refuse a frame, either before start() or to make up for frames sent
        // before the output format was known.
        if (mEncoder.canEncode(timeStamp)) {
            handler.sendMessage(handler.obtainMessage(MSG_VIDEO_ENCODE, new DataInfo(textureID, transform, timeStamp, lyricByte)));
            mLastEncoderTimestamp = timeStamp;
        } else {
            Log.i(TAG, "can not encode,timestamp:" + timeStamp);
        }
    }

    public void stop() {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_ENCODE));
        }
    }

    public boolean isReady() {
        synchronized (mReadyFence) {
            return mReady;
        }
    }

    /**
     * Runs on the encoder thread; makeCurrent binds the GL context to it, and every later GL call
     * arrives through this same handler thread.
     */
    private void handleBindEncoder(EGLContext eglcontext) {
        mEglCore = new EglCore(eglcontext, 1);
        mInputWindowSurface = new WindowSurface(mEglCore, mEncoder.getInputSurface(), true);
        mInputWindowSurface.makeCurrent();
        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), mUseSense);
    }

    private void handleEncodeData(DataInfo data) {
        mFullScreen.drawFrame(data.mTextureID, data.mTransform);
        // The same timestamp goes to the surface and to drainEncoder, which queues it for the
        // matching output.
        mInputWindowSurface.setPresentationTime(data.mTimestamp);
        mInputWindowSurface.swapBuffers();
        // Requests a key frame before each drain (API 23 and above).
        mEncoder.handleSyncFrame();
        mEncoder.drainEncoder(false, data.mTimestamp);
    }

    private void handleStopEncoder() {
        // The EOS drain also queues a timestamp of -1, then spins until the codec emits end of
        // stream.
        mEncoder.drainEncoder(true, -1);
        releaseEncoder();
    }

    private void releaseEncoder() {
        mEncoder.release();
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        // Ends Looper.loop in run, which then clears mReady, mRunning and mHandler.
        Looper.myLooper().quit();
    }

    private class EncoderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            Object obj = msg.obj;
            switch (what) {
            case MSG_EGL_CREATE:
                handleBindEncoder((EGLContext) obj);
                break;
            case MSG_VIDEO_ENCODE:
                handleEncodeData((DataInfo) obj);
                break;
            case MSG_STOP_ENCODE:
                handleStopEncoder();
                break;
            default:
                break;
            }
        }
    }
}
