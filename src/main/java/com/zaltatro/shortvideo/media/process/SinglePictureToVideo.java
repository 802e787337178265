/*
 * Turns one image file into an H.264 MP4 video that shows that image for a given number of
 * seconds. start() launches a dedicated handler thread and posts an init message there. That
 * message decodes the bitmap, sets up EGL, the MP4 muxer and an encoder, then signals mInitReady;
 * start() waits for that signal before posting the first frame message. Each frame message feeds
 * the bitmap texture to the encoder with a growing timestamp and reposts itself until the duration
 * is covered. Encoded samples come back through mEncoderCallback and are written to the muxer's
 * video track, and release() frees everything on the same thread.
 */
package com.zaltatro.shortvideo.media.process;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.EncoderFactory;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 单张图片合成为视频
 *
 */
@TargetApi(18)
public class SinglePictureToVideo {
    public static final String TAG = SinglePictureToVideo.class.getSimpleName();

    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    private IEglHelper mEglHelper = null;
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

    /**
     * Monitor the caller of start() waits on. initInternal notifies it on success and on each
     * early failure, so start() does not stay blocked when the image cannot be read.
     */
    private Object mInitReady = new Object();
    /**
     * Presentation time of the next frame in milliseconds, advanced by 1000 / mFrameRate after
     * each encoded frame.
     */
    private long mPtsMs = 0;
    private String mBitmapPath;
    private float mDurationS;
    private int mBitmapTexId = -1;
    private int mFrameRate = 30;
    SinglePictureToVideoGLThread mProcessGLThread;
    IVideoEncoder mVideoEncoder;
    private String mOutputPath;
    private MediaMuxer mMediaMuxer;
    private MediaFormat mVideoFormat;
    private int mVideoTrackIndex;
    private int mTrackIndex;
    private boolean hasMuxerStarted;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;


    public SinglePictureToVideo(String bitmapPath, float duration, String outputPath) {
        mBitmapPath = bitmapPath;
        mDurationS = duration;
        mOutputPath = outputPath;
        mVideoFormat = new MediaFormat();
    }

    /**
     * Must be called before start(), because the rate is read during init on the GL thread.
     */
    public void setParams(int frameRate) {
        mFrameRate = frameRate;
    }


    public void start() {
        mProcessGLThread = new SinglePictureToVideoGLThread("SinglePictureToVideo");
        mProcessGLThread.start();
        // The init message is sent while holding mInitReady, so the GL thread cannot reach its
        // notify until wait() releases the lock; this prevents a lost wakeup.
        synchronized (mInitReady) {
            mProcessGLThread.init();
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Posted even after a failed init; with no encoder, the first frame pass just ends the
        // loop.
        mProcessGLThread.processFrame();
    }

    /**
     * Only queues the teardown; the resources are freed later on the GL thread.
     */
    public void release() {
        mProcessGLThread.release();
    }


    private class SinglePictureToVideoGLThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_INIT = 1;
        private static final int MSG_PROCESS_FRAME = 2;
        private static final int MSG_FINISH = 3;
        private static final int MSG_CANCEL = 4;

        /**
         * volatile because release and cancel set it from the calling thread while the GL thread
         * reads it in processFrameInternal.
         */
        private volatile boolean mIsReleased = false;

        private Handler mHandler;

        public SinglePictureToVideoGLThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    initInternal();
                    break;
                case MSG_PROCESS_FRAME:
                    processFrameInternal();
                    break;
                // FINISH and CANCEL take the same path. After freeing resources the looper quits,
                // so any later messages are not handled.
                case MSG_FINISH:
                    releaseInternal();
                    SVLog.i(TAG, "decode and gl finish");
                    interrupt();
                    quit();
                    break;
                case MSG_CANCEL:
                    releaseInternal();
                    SVLog.i(TAG, "decode and gl cancel");
                    interrupt();
                    quit();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public synchronized void start() {
            super.start();
            // getLooper() blocks until the new thread's looper exists, so mHandler is usable as
            // soon as start() returns.
            mHandler = new Handler(getLooper(), this);
        }

        public void init() {
            // Drops any init still pending, so repeated calls leave one queued.
            mHandler.removeMessages(MSG_INIT);
            mHandler.sendEmptyMessage(MSG_INIT);
        }

        public void processFrame() {
            mHandler.sendEmptyMessage(MSG_PROCESS_FRAME);
        }

        public void release() {
            if (!mIsReleased) {
                mIsReleased = true;

                // Clears queued frame messages first so no frame is encoded after teardown begins.
                // The flag makes a second release or cancel a no-op.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(MSG_FINISH);
            }
        }

        public void cancel() {
            if (!mIsReleased) {
                mIsReleased = true;

                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(MSG_CANCEL);
            }
        }

        private void initInternal() {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mBitmapPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                SVLog.e(TAG, "eglSetup error:" + e.getMessage());
                synchronized (mInitReady) {
                    mInitReady.notify();
                }
                return;
            }
            // decodeStream returns null for content it cannot decode, which is handled below.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                SVLog.e(TAG, "decode bitmap error:" + mBitmapPath);
                synchronized (mInitReady) {
                    mInitReady.notify();
                }
                return;
            }
            if (mConfigChooser == null) {
                mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
            }
            if (mEglContextFactory == null) {
                mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
            }
            if (mEglWindowSurfaceFactory == null) {
                mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
            }
            mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);

            mEglContext = mEglHelper.start(mEglContext);

            // The video takes the bitmap's own size; for example, a 1080x1920 image gives a
            // 1080x1920 video.
            mVideoFormat.setInteger(MediaFormat.KEY_WIDTH, bitmap.getWidth());
            mVideoFormat.setInteger(MediaFormat.KEY_HEIGHT, bitmap.getHeight());
            mVideoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            // 初始化封装器
            initMuxer();

            // 初始化编码器
            initEncoder(bitmap.getWidth(), bitmap.getHeight(), mFrameRate, 1000000, 1);

            // The texture upload must come before recycle() frees the bitmap's pixels; after that,
            // only the GL texture holds the image.
            mBitmapTexId = OpenGlUtils.loadTexture(bitmap, -1);
            bitmap.recycle();
            mSurfaceTexture = new SurfaceTexture(mBitmapTexId);
            mSurface = new Surface(mSurfaceTexture);
            // The EGL window surface is built over a Surface that wraps a SurfaceTexture on the
            // bitmap texture id.
            mEglHelper.createSurface(mSurface);

            if (mEglHelper != null) {
                // Making the context current on this thread lets processFrameInternal, on the same
                // looper, fetch it with eglGetCurrentContext.
                mEglHelper.makeCurrent();
            }

            synchronized (mInitReady) {
                mInitReady.notify();
            }
        }

        private void releaseInternal() {
            if (mVideoEncoder != null) {
                mVideoEncoder.stop();
                mVideoEncoder = null;
            }

            if (mMediaMuxer != null) {
                try {
                    // stop can throw IllegalStateException; catching it lets release and the EGL
                    // and surface cleanup below still run.
                    mMediaMuxer.stop();
                } catch (IllegalStateException e) {
                    SVLog.e(TAG, "muxer stop error:" + e.getMessage());
                }
                mMediaMuxer.release();
            }

            if (mEglHelper != null) {
                mEglHelper.destroySurface();
                mEglHelper.finish();
            }
            if (mSurface != null) {
                mSurface.release();
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
        }


        private void processFrameInternal() {
            // Frame messages already queued when release sets the flag are ignored here.
            if (mIsReleased) {
                return;
            }
            if (mVideoEncoder != null) {
                // On the first pass the encoder is not ready, so it is only created from the
                // current EGL context. Encoding starts on the next pass, one repost delay later.
                if (mVideoEncoder.isReady()) {
                    mVideoEncoder.encode(mBitmapTexId, OpenGlUtils.IDENTITY_MATRIX, mPtsMs, null);
                    // Integer division: at 30 fps the step is 33 ms, so timestamps run 0, 33, 66
                    // and so on.
                    mPtsMs += 1000 / mFrameRate;
                } else {
                    mVideoEncoder.create(EGL14.eglGetCurrentContext());
                    SVLog.i(TAG, "bindHardwareEncoder!!");
                }
            }
            // Example: a 1.0 s duration at 30 fps encodes frames at 0 through 990 ms. The step
            // then makes mPtsMs 1023, which is over 1000, so the encoder is stopped and nothing is
            // reposted. The loop also ends once onError has cleared the encoder.
            if (mVideoEncoder == null || mPtsMs > mDurationS * 1000) {
                if (mVideoEncoder != null) {
                    mVideoEncoder.stop();
                }
            } else {
                // The repost delay is a fixed 33 ms (1000 / 30) whatever mFrameRate is; output
                // timestamps come from mPtsMs, not from wall time.
                mHandler.sendEmptyMessageDelayed(MSG_PROCESS_FRAME, 1000 / 30);
            }

        }
    }


    private void initEncoder(int width, int height, int framerate, int biterate, int gopSize) {
        VideoStreamFormat videoStreamFormat = new VideoStreamFormat();
        videoStreamFormat.width = width;
        videoStreamFormat.height = height;
        videoStreamFormat.frameRate = framerate;
        videoStreamFormat.bitRate = biterate;
        videoStreamFormat.gopSize = gopSize;

        // Staging buffer for one sample, width*height*2 bytes; for example, 1280x720 gives
        // 1,843,200 bytes.
        mOutputByteBuffer = ByteBuffer.allocateDirect(videoStreamFormat.width * videoStreamFormat.height * 2);

        mVideoEncoder = EncoderFactory.createVideoEncoder(videoStreamFormat, mEncoderCallback, true, new IEncoderListener() {

            @Override
            public void onError(int what) {
                // Clearing the field is what makes processFrameInternal end its loop on its next
                // pass.
                mVideoEncoder = null;
                SVLog.e(TAG, "createVideoEncoder error:" + what);
            }
        });
        mVideoEncoder.start();
    }

    /**
     * If the MediaMuxer constructor throws IOException, mMediaMuxer stays null and
     * encoderDataCallback drops every sample.
     */
    private void initMuxer() {
        // 视频封装器
        try {
            mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track comes from mVideoFormat as filled in by initInternal (size, AVC mime,
            // frame rate), and it must be added before start().
            mVideoTrackIndex = mMediaMuxer.addTrack(mVideoFormat);

            mMediaMuxer.start();
        } catch (IOException e) {
            SVLog.e(TAG, "initMuxer error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    ByteBuffer mOutputByteBuffer;
    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private IEncoderDataCallback mEncoderCallback = new IEncoderDataCallback() {

        @Override
        public void encoderDataCallback(byte[] data, int offset, int size, int width, int height, boolean isKeyFrame, long timestamp) {
            SVLog.i(TAG, "encoderDataCallback:" + timestamp);
            if (mMediaMuxer == null) {
                return;
            }
            ((Buffer) mOutputByteBuffer).clear();
            // Copies the whole data array from position 0. The size set below tells the muxer how
            // many bytes make up the sample.
            mOutputByteBuffer.put(data);
            ((Buffer) mOutputByteBuffer).flip();

            // The value 1 matches MediaCodec.BUFFER_FLAG_KEY_FRAME, which marks sync samples.
            mBufferInfo.flags = isKeyFrame == true ? 1 : 0;
            mBufferInfo.offset = 0;
            mBufferInfo.size = size;
            // The encoder's timestamp goes straight into presentationTimeUs, with no unit
            // conversion here.
            mBufferInfo.presentationTimeUs = timestamp;

            mMediaMuxer.writeSampleData(mVideoTrackIndex, mOutputByteBuffer, mBufferInfo);
        }
    };


}
