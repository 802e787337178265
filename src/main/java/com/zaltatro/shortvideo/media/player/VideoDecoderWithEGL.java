/*
 * Video decoder that outputs onto a Surface borrowed from EditPlayerGLManager instead of into byte
 * buffers. The constructor borrows the surface before initCodec, because configureCodec needs it,
 * and hands it back if codec setup fails. renderFrame sends the buffer to the surface, waits up to
 * 100 ms for the SurfaceTexture frame callback, then asks the GL manager to draw it. seekTo keeps
 * the landing frame in mSeekFrame until takeSeekFrame claims it. release frees that frame first,
 * then the codec, then the surface.
 */
package com.zaltatro.shortvideo.media.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;

/**
 * 视频解码到 EditPlayerGLManager 的一个输入Surface；输出一帧后交给GL线程做特效并上屏
 */
public class VideoDecoderWithEGL extends MediaDecoder implements IVideoDecoder {

    private static final String TAG = VideoDecoderWithEGL.class.getSimpleName();
    private static final long FRAME_WAIT_MS = 100;

    private EditPlayerGLManager mGLManager;
    private EditPlayerGLManager.SurfaceWrapper mSurfaceWrapper;
    /**
     * Guards mFrameAvailable, which the SurfaceTexture callback sets and drawToSurface waits on.
     */
    private final Object mFrameSync = new Object();
    private boolean mFrameAvailable;
    /**
     * Cropped size taken from the last output format; it stays 0 until one arrives, and until then
     * the track format is used.
     */
    private int mWidth;
    /**
     * Frame left by the last seek, guarded by this object's monitor rather than by mFrameSync.
     */
    private FrameInfo mSeekFrame;
    private int mHeight;

    public VideoDecoderWithEGL(MediaExtractor extractor, int trackIndex, EditPlayerGLManager glManager)
            throws IOException {
        super();
        ensureSurface(glManager);
        // getInputSurface can return null when no surface is free. Failing here stops a codec from
        // being created with nowhere to output.
        if (mSurfaceWrapper == null) {
            throw new IOException("no free input surface");
        }
        boolean ok = false;
        try {
            initCodec(extractor, trackIndex);
            ok = true;
        } finally {
            if (!ok) {
                mGLManager.returnSurface(mSurfaceWrapper.mSurfaceIndex);
                mSurfaceWrapper = null;
            }
        }
    }

    @Override
    protected void configureCodec(MediaCodec codec, MediaFormat format) {
        if (mSurfaceWrapper == null) {
            throw new IllegalStateException("no input surface");
        }
        // Output goes to the borrowed Surface, with no crypto and flags 0 as a decoder needs.
        codec.configure(format, mSurfaceWrapper.mSurface, null, 0);
    }

    /**
     * 从GL管理器借一个输入Surface，并监听新帧到达
     */
    private void ensureSurface(EditPlayerGLManager glManager) {
        // The surface is borrowed only once; a later call while one is held does nothing.
        if (mSurfaceWrapper == null && glManager != null) {
            mGLManager = glManager;
            mSurfaceWrapper = glManager.getInputSurface();
            if (mSurfaceWrapper != null) {
                mSurfaceWrapper.mSurfaceTexture.setOnFrameAvailableListener(
                        new SurfaceTexture.OnFrameAvailableListener() {
                            @Override
                            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                                synchronized (mFrameSync) {
                                    mFrameAvailable = true;
                                    // notifyAll wakes drawToSurface's wait.
                                    mFrameSync.notifyAll();
                                }
                            }
                        });
            }
        }
    }

    public EditPlayerGLManager.SurfaceWrapper getSurfaceWrapper() {
        return mSurfaceWrapper;
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        }
        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        // Crop values are inclusive edges, so width = right + 1 - left; for example, left 0 and
        // right 1279 give 1280.
        if (format.containsKey("crop-right") && format.containsKey("crop-left")) {
            mWidth = format.getInteger("crop-right") + 1 - format.getInteger("crop-left");
        }
        if (format.containsKey("crop-bottom") && format.containsKey("crop-top")) {
            mHeight = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top");
        }
    }

    @Override
    protected void fillFrame(FrameInfo info) {
        info.width = getVideoWidth();
        info.height = getVideoHeight();
        if (mSurfaceWrapper != null) {
            // Tags the frame with the index of the GL input surface that holds its picture.
            info.index = mSurfaceWrapper.mSurfaceIndex;
        }
    }

    @Override
    public int getVideoWidth() {
        if (mWidth > 0) {
            return mWidth;
        }
        // Falls back to the track format before any output format change, and gives 0 if that is
        // unknown too.
        return mFormat != null && mFormat.containsKey(MediaFormat.KEY_WIDTH) ? mFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    @Override
    public int getVideoHeight() {
        if (mHeight > 0) {
            return mHeight;
        }
        return mFormat != null && mFormat.containsKey(MediaFormat.KEY_HEIGHT) ? mFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    /**
     * 把帧画到输入Surface，等它到达SurfaceTexture（最多100毫秒），不交给GL线程
     */
    public void drawToSurface(FrameInfo info) {
        // A frame with no buffer, or one arriving when there is no codec, is only recycled.
        if (info == null || info.bufferIndex < 0 || mCodec == null) {
            releaseFrame(info);
            return;
        }
        synchronized (mFrameSync) {
            // The flag is cleared before the buffer is released, so an earlier callback cannot end
            // this wait.
            mFrameAvailable = false;
        }
        // render=true sends the buffer to the surface. The index is then cleared so the later
        // releaseFrame does not release it again.
        mCodec.releaseOutputBuffer(info.bufferIndex, true);
        info.bufferIndex = -1;
        synchronized (mFrameSync) {
            // The deadline loop survives spurious wakeups because each wait uses only the time
            // left. For example, if woken after 30 ms, it waits 70 ms more.
            long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
            while (!mFrameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    SVLog.w(TAG, "frame wait timeout pts=" + info.ptsUs);
                    break;
                }
                try {
                    mFrameSync.wait(wait);
                } catch (InterruptedException e) {
                    // The interrupt status is restored for the caller, and drawing continues
                    // without the frame being confirmed.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * 画到Surface并通知GL线程用这张（以及 index1 指向的转场画面）做特效、上屏
     */
    @Override
    public void renderFrame(FrameInfo info) {
        if (info == null) {
            return;
        }
        // An end-of-stream frame carries no picture, so it is released without drawing.
        if (info.endOfStream) {
            releaseFrame(info);
            return;
        }
        drawToSurface(info);
        if (mGLManager != null && mSurfaceWrapper != null) {
            // The GL manager is told which surface index holds the new picture.
            mGLManager.renderFrame(info, mSurfaceWrapper.mSurfaceIndex);
        }
        releaseFrame(info);
    }

    /**
     * 跳转到 ptsUs，落点的帧先留着，由 takeSeekFrame 取走后再输出或丢弃
     */
    @Override
    public FrameInfo seekTo(long ptsUs) {
        // A previous seek frame that was never claimed is released before the new seek flushes the
        // codec.
        FrameInfo old = takeSeekFrame();
        if (old != null) {
            releaseFrame(old);
        }
        FrameInfo frame = super.seekTo(ptsUs);
        // The frame is stored under the same lock takeSeekFrame uses, so another thread can claim
        // it exactly once.
        synchronized (this) {
            mSeekFrame = frame;
        }
        return frame;
    }

    /**
     * Returns and clears the pending frame, so each frame reaches one caller, who must render or
     * release it.
     */
    public synchronized FrameInfo takeSeekFrame() {
        FrameInfo frame = mSeekFrame;
        mSeekFrame = null;
        return frame;
    }

    @Override
    public void release() {
        // The pending seek frame is released while the codec still exists.
        FrameInfo pending = takeSeekFrame();
        if (pending != null) {
            releaseFrame(pending);
        }
        super.release();
        // The surface is returned last, after the codec that draws into it has been released.
        if (mGLManager != null && mSurfaceWrapper != null) {
            mGLManager.returnSurface(mSurfaceWrapper.mSurfaceIndex);
            mSurfaceWrapper = null;
        }
    }
}
