/*
 * Turns a source video into a destination file by decoding each frame, running it through a
 * transcoding filter group into an RGBA buffer and handing that buffer to a Transcode, which also
 * reports the outcome. init opens the extractor and builds the Transcode. start then runs the
 * decoder and all GL work on one HandlerThread, blocks until that thread has finished setup, and
 * frames are pulled one message at a time. The finish, cancel and abort paths each tear down
 * decoder and EGL state on the GL thread, and the listener is dropped after its first terminal
 * callback.
 */
package com.zaltatro.shortvideo.media.process;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.codec.DecoderFactory;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.common.ProcessParam;
import com.zaltatro.shortvideo.media.effect.TranscodingFilterGroupManager;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

import java.nio.ByteBuffer;

public class MediaProcess {
  public static final String TAG = MediaProcess.class.getSimpleName();
  /**
   * Created in start and null before then, which cancel and the Transcode fail callback both
   * check.
   */
  ProcessGLThread mProcessGLThread;
  private IProcessCallback mCallback;
  private ProcessParam mProcessParam;

  private FormatInfo mFormatInfo;
  private Transcode mTranscode;
  /**
   * Created in the constructor, so the hardware choice is fixed for this object's life; set to
   * null in releaseInternal.
   */
  private IDecoder mDecoder;
  private TranscodingFilterGroupManager mTranscodingFilterGroupManager;
  private FfmpegExtractor mExtractor;

  /**
   * Reused output buffer for every frame, four bytes per pixel; for 720x1280 that is 720*1280*4 =
   * 3,686,400 bytes.
   */
  private byte[] mRgbaArray;

  /**
   * The OES texture and its SurfaceTexture and Surface exist only in hardware mode; in software
   * mode they stay unset and the decoder is given a null Surface.
   */
  private int mDecoderTxtId;
  private SurfaceTexture mDecoderSurfaceTexture;
  private Surface mDecoderSurface;

  // EGL variables
  private GLBuilder.EGLConfigChooser mConfigChooser = null;
  private GLBuilder.EGLContextFactory mEglContextFactory = null;
  private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
  private IEglHelper mEglHelper = null;
  /**
   * Starts as the no-context wrapper and is replaced by whatever mEglHelper.start returns.
   */
  private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

  private final String mSourcePath;
  private final String mDestPath;

  private boolean mUserHardware;

  /**
   * Monitor that start waits on until initInternal has finished on the GL thread.
   */
  private Object mInitReady = new Object();


  public MediaProcess(boolean hardware, String sourcePath, String destPath) {
    mUserHardware = hardware;
    mDecoder = DecoderFactory.createVideoDecoder(mUserHardware);
    mSourcePath = sourcePath;
    mDestPath = destPath;
    SVLog.i(TAG, "mUserHardware: " + mUserHardware + " mSourcePath: " + mSourcePath + " mDestPath: " + mDestPath);
  }

  public void setCallback(IProcessCallback callback) {
    mCallback = callback;
  }

  /**
   * Must run before start; if the source cannot be opened it reports failure and returns early,
   * leaving mTranscode, mFormatInfo and the filter manager unset.
   */
  public void init(ProcessParam param, AudioProcessParam audioParam, String comment) {
    SVLog.i(TAG, "MediaProcess init");
    mProcessParam = param;
    mExtractor = new FfmpegExtractor();
    boolean ret = mExtractor.setDataSource(mSourcePath);
    if (!ret) {
      notifyFail();
      return;
    }

    mTranscode = new Transcode(mExtractor, mDestPath, audioParam, comment);
    // Transcode's outcome callbacks are where this object frees its own resources before telling
    // the listener.
    mTranscode.setCallback(new IProcessCallback() {
      @Override
      public void onProgress(int progress) {
        if (mCallback != null) {
          mCallback.onProgress(progress);
        }
      }

      @Override
      public void onSuccess() {
        release();
        if (mCallback != null) {
          mCallback.onSuccess();
          mCallback = null;
        }
      }

      @Override
      public void onFail() {
        // If the GL thread accepts the abort, its GL_ABORT handler does the release and the
        // failure notice, so doing them here too would release twice; abort returns false once any
        // finish, cancel or abort has been queued.
        if (mProcessGLThread != null && mProcessGLThread.abort()) {
          return;
        }
        release();
        notifyFail();
      }

      @Override
      public void onCancel() {
        SVLog.i(TAG, "onCancel");
        release();
        if (mCallback != null) {
          mCallback.onCancel();
          mCallback = null;
        }
      }
    });

    mFormatInfo = mExtractor.getmFormatInfo();
    mTranscodingFilterGroupManager = new TranscodingFilterGroupManager();
    mRgbaArray = new byte[mFormatInfo.width * mFormatInfo.height * 4];
  }

  public void start() {
    // init failed: nothing to start, the failure goes to a listener set after init.
    if (mTranscode == null) {
      notifyFail();
      return;
    }
    // start is overridden below to create the Handler, so init and processFrame can post as soon
    // as it returns.
    mProcessGLThread = new ProcessGLThread("ProcessGLThread");
    mProcessGLThread.start();
    // Holding the lock while posting GL_INIT means initInternal cannot reach its notify until wait
    // has released the lock, so the wakeup cannot be missed.
    synchronized (mInitReady) {
      mProcessGLThread.init();
      try {
        mInitReady.wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // Each processed frame posts the next one, so this single message starts the whole decode
    // loop.
    mProcessGLThread.processFrame();
  }

  /**
   * Before start there is no GL thread, so the listener is told of the cancel directly; after
   * start the teardown is queued on the GL thread.
   */
  public void cancel() {
    if (mProcessGLThread != null) {
      mProcessGLThread.cancel();
    } else if (mCallback != null) {
      mCallback.onCancel();
      mCallback = null;
    }
  }

  /** Tells the listener of the failure once, then drops it. */
  private void notifyFail() {
    if (mCallback != null) {
      mCallback.onFail();
      mCallback = null;
    }
  }

  /**
   * Stops the extractor before releasing the Transcode built on it, then frees the extractor; both
   * fields are nulled and must not be used afterwards.
   */
  private void release() {
    mExtractor.stop();
    mTranscode.release();
    mExtractor.release();
    mTranscode = null;
    mExtractor = null;
  }

  /**
   * Reuses any chooser or factory already set and only fills in defaults; the surface is offscreen
   * and sized to the video, because frames are rendered into memory rather than shown.
   */
  private void eglSetup() {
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
    mEglHelper.createOffscreenSurface(mFormatInfo.width, mFormatInfo.height);
  }

  private void makeCurrent() {
    if (mEglHelper != null) {
      mEglHelper.makeCurrent();
    }
  }

  /**
   * Runs on the GL thread after makeCurrent, since creating the texture needs a current context.
   */
  private void createSurfaceForHardware() {
    if (mUserHardware) {
      mDecoderTxtId = OpenGlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
      mDecoderSurfaceTexture = new SurfaceTexture(mDecoderTxtId);
      mDecoderSurface = new Surface(mDecoderSurfaceTexture);
    }
  }

  /**
   * Serialises all EGL, decoder and filter work on one thread: messages are handled in order, so
   * GL calls always run where the context was made current.
   */
  private class ProcessGLThread extends HandlerThread implements Handler.Callback {
    private Handler mHandler;
    /**
     * Set by the first of finish, cancel or abort, so only one teardown is ever queued; volatile
     * because these may be called from other threads.
     */
    private volatile boolean mIsReleased = false;

    private static final int GL_INIT = 1;
    private static final int GL_PROCESS_FRAME = 2;
    private static final int GL_FINISH = 3;
    private static final int GL_CANCEL = 4;
    private static final int GL_ABORT = 5;

    public ProcessGLThread(String name) {
      super(name);
    }

    @Override
    public synchronized void start() {
      super.start();
      // getLooper blocks until the thread's looper exists, so the Handler is ready when start
      // returns.
      mHandler = new Handler(this.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message message) {
      switch (message.what) {
        case GL_INIT:
          initInternal();
          break;
        case GL_PROCESS_FRAME:
          processFrameInternal();
          break;
        case GL_FINISH:
          releaseInternal();
          // Decoder and GL state are freed before Transcode is told that video decoding is done.
          mTranscode.finishVideoDecode();
          SVLog.i(TAG, "decode and gl finish");
          this.interrupt();
          this.quit();
          break;
        case GL_CANCEL:
          releaseInternal();
          mTranscode.cancel();
          SVLog.i(TAG, "decode and gl cancel");
          this.interrupt();
          this.quit();
          break;
        case GL_ABORT:
          // Unlike finish and cancel, abort also releases the extractor and Transcode and reports
          // the failure itself, because the fail callback returned early.
          releaseInternal();
          release();
          notifyFail();
          this.quit();
          break;
      }
      return true;
    }

    public void init() {
      // Drops any queued GL_INIT so setup runs once per post.
      mHandler.removeMessages(GL_INIT);
      mHandler.sendEmptyMessage(GL_INIT);
    }

    public void processFrame() {
      mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
    }

    public void finish() {
      if (!mIsReleased) {
        mIsReleased = true;
        // Clearing the queue discards pending GL_PROCESS_FRAME messages, so the teardown message
        // is the next one handled.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(GL_FINISH);
      }
    }

    public void cancel() {
      if (!mIsReleased) {
        mIsReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(GL_CANCEL);
      }
    }

    /**
     * Returns true only if this call queued the teardown, which lets the fail callback skip its
     * own release.
     */
    public boolean abort() {
      if (!mIsReleased) {
        mIsReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(GL_ABORT);
        return true;
      }
      return false;
    }

    private void initInternal() {
      // Order matters: the context must be current before the filters allocate GL objects and
      // before the OES texture is created, and the decoder Surface must exist before
      // mDecoder.init.
      eglSetup();
      makeCurrent();

      mTranscodingFilterGroupManager.init(mFormatInfo.width, mFormatInfo.height);
      mTranscodingFilterGroupManager.setTranscodingParam(mProcessParam);

      createSurfaceForHardware();

      mDecoder.init(mExtractor, mFormatInfo, mDecoderSurface);

      // The decoder starts before the extractor feeds it and before Transcode starts writing.
      mDecoder.start();
      mExtractor.start();
      mTranscode.start();

      synchronized (mInitReady) {
        mInitReady.notify();
      }
    }

    /**
     * The decoder goes first, so it stops writing into the Surface before the Surface and
     * SurfaceTexture are released at the end.
     */
    private void releaseInternal() {
      mDecoder.stop();
      mDecoder.release();
      mDecoder = null;

      if (mTranscodingFilterGroupManager != null) {
        mTranscodingFilterGroupManager.destroy();
        mTranscodingFilterGroupManager = null;
      }

      mEglHelper.destroySurface();
      mEglHelper.finish();

      if (mDecoderSurface != null) {
        mDecoderSurface.release();
        mDecoderSurface = null;
      }

      if (mDecoderSurfaceTexture != null) {
        mDecoderSurfaceTexture.release();
        mDecoderSurfaceTexture = null;
      }
    }

    private void processFrameInternal() {
      // A frame message can still run after teardown was queued, for example one posted by a frame
      // in progress while cancel ran on another thread, and by then the decoder may be null.
      if (mIsReleased) {
        return;
      }

      int idx = mDecoder.dequeueVideoFrame();
      // -1 means no output frame is ready yet; the else branch retries after 20 ms.
      if (idx != -1) {
        FrameInfo frame = mDecoder.getVideoFrame(idx);
        // At end of stream the buffer is returned and finish queues the teardown instead of
        // another frame.
        if ((frame.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          mDecoder.releaseOutputBuffer(frame, true);
          SVLog.i(TAG, "processFrameInternal end");
          finish();
          return;
        }
        // ptsUs is in microseconds; dividing by 1000 gives milliseconds for the filters and the
        // writer, e.g. 33366 us becomes 33 ms.
        long pts = frame.ptsUs;
        SVLog.i(TAG, "mUserHardware " + mUserHardware + " pts: " + pts / 1000 + " strideW: " + frame.strideWidth + " strideH: " + frame.strideHeight);
        // Hardware path: releasing with render true sends the frame to mDecoderSurface,
        // updateTexImage latches it into the OES texture, and the filters render that texture into
        // mRgbaArray.
        if (mUserHardware) {
          mEglHelper.makeCurrent();
          mDecoder.releaseOutputBuffer(frame, true);
          mDecoderSurfaceTexture.updateTexImage();
          mTranscodingFilterGroupManager.render(mDecoderTxtId, pts / 1000, mRgbaArray);
        } else {
          // Software path: the filters read the frame bytes using the stride sizes, which can
          // exceed width and height for padded rows, and the buffer is returned only afterwards
          // because frame.data belongs to it.
          mTranscodingFilterGroupManager.render(frame.data, pts / 1000, mFormatInfo.width, mFormatInfo.height, frame.strideWidth, frame.strideHeight, mRgbaArray);
          mDecoder.releaseOutputBuffer(frame, false);
          ByteBuffer dstByteBuffer = ByteBuffer.allocate(mFormatInfo.width * mFormatInfo.height * 4);
          dstByteBuffer.put(mRgbaArray);
        }
        mTranscode.writeVideo(mRgbaArray, pts / 1000, mFormatInfo.width, mFormatInfo.height);
        // Posting instead of looping lets a queued finish, cancel or abort run between frames.
        mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
      } else {
        SVLog.i(TAG, "processFrameInternal no videoframe");
        mHandler.sendEmptyMessageDelayed(GL_PROCESS_FRAME, 20);
      }
    }

  }

}
