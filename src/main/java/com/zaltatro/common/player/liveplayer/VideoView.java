/*
 * Shows player output on a TextureView by wrapping its SurfaceTexture in a Surface and handing
 * that Surface to a PlayerWrapper as the render target. When the texture becomes available, the
 * view stores the Surface and size and calls bindSurface. bindSurface re-initialises the player's
 * render only when the player is not already drawing into this Surface. When the texture is
 * destroyed, the player's render and the Surface are released. Every texture callback is also
 * forwarded to listeners added through addSurfaceTextureListener. A player set after the texture
 * is available is bound only by a later bindSurface call.
 */
package com.zaltatro.common.player.liveplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener,IVideoView {

    private static final String TAG = "VideoView";

    protected Surface mSurface = null;

    protected PlayerWrapper mPlayerManager;

    protected int mDisplayWidth;

    protected int mDisplayHeight;

    /**
     * After bindSurface this is true exactly when it ran initRender and that call succeeded; it is
     * false when the player already used this Surface.
     */
    private boolean mIsRebind = false;

    /**
     * While true, bindSurface refuses to bind, but a render that is already bound is left running.
     */
    private boolean mIsPause;
    /**
     * Created lazily by addSurfaceTextureListener; null means no extra listeners.
     */
    private List<SurfaceTextureListener> mListeners;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // TextureView keeps a single listener, so the view registers itself and fans each callback
        // out to mListeners.
        setSurfaceTextureListener(this);
    }

    @Override
    public void setPlayer(PlayerWrapper playerManager) {
        mPlayerManager = playerManager;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (DebugLog.debug)
            DebugLog.infoTag(TAG, "onSurfaceTextureAvailable width " + width + " height " + height + ",context" + getContext());

        // The size is stored before bindSurface because initRender receives mDisplayWidth and
        // mDisplayHeight.
        mSurface = new Surface(surface);
        mDisplayWidth = width;
        mDisplayHeight = height;
        bindSurface();
        if (mListeners != null) {
            for (TextureView.SurfaceTextureListener l : mListeners) {
                l.onSurfaceTextureAvailable(surface, width, height);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (DebugLog.debug)
            DebugLog.infoTag(TAG, "onSurfaceTextureSizeChanged: width = " + width + ", height = " + height + ",context" + getContext());

        // Only recorded; the player is not told, so a new size reaches it only through the next
        // initRender.
        mDisplayWidth = width;
        mDisplayHeight = height;
        if (mListeners != null) {
            for (TextureView.SurfaceTextureListener l : mListeners) {
                l.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (DebugLog.debug)
            DebugLog.infoTag(TAG, "onSurfaceTextureDestroyed" + getContext());
        // The player stops rendering before the Surface it draws into is released.
        if (mPlayerManager != null)
            mPlayerManager.releaseRender();
        destroySurface();
        if (mListeners != null) {
            for (TextureView.SurfaceTextureListener l : mListeners) {
                l.onSurfaceTextureDestroyed(surface);
            }
        }
        // Returning true lets TextureView release the SurfaceTexture itself after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mListeners != null) {
            for (TextureView.SurfaceTextureListener l : mListeners) {
                l.onSurfaceTextureUpdated(surface);
            }
        }

    }

    /**
     * Null-safe, so repeated calls release the Surface only once.
     */
    protected void destroySurface() {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    @Override
    public boolean bindSurface() {
        // Returns false without touching the player when there is no Surface, no player, or the
        // view is paused.
        if (mSurface == null || mPlayerManager == null || mIsPause) {
            return false;
        }
        PlayerWrapper.RenderSurface bindingSurface = mPlayerManager.getRenderSurface();
        mIsRebind = (bindingSurface != null && mSurface != bindingSurface.surface);
        boolean bindResult = true;
        // Example: the player holds Surface A and this view has B, so releaseRender runs, then
        // initRender(B, w, h), and the result becomes both the return value and mIsRebind. If the
        // player already holds B, the method returns true and mIsRebind stays false.
        if (bindingSurface == null || mSurface != bindingSurface.surface) {
            releaseSurface();
            bindResult = mPlayerManager.initRender(mSurface, mDisplayWidth, mDisplayHeight);
            mIsRebind = bindResult;
        }

        return bindResult;
    }

    /**
     * Only blocks future binds; call resume before bindSurface can succeed again.
     */
    public void pause() {
        mIsPause = true;
    }

    public void resume() {
        mIsPause = false;
    }

    public boolean isRebind() {
        return mIsRebind;
    }

    /**
     * Duplicates are kept, so a listener added twice receives every callback twice.
     */
    public void addSurfaceTextureListener(SurfaceTextureListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    /**
     * Removes a single occurrence of the listener.
     */
    public void removeSurfaceTextureListener(SurfaceTextureListener listener) {
        if (mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Releases only the player's render; mSurface stays valid for a later bindSurface.
     */
    @Override
    public void releaseSurface() {
        if (mPlayerManager != null)
            mPlayerManager.releaseRender();
    }

    @Override
    public void setPlaySource(String path) {
        if (mPlayerManager != null) {
            mPlayerManager.setPath(path);
        }
    }

    /**
     * Synchronous; the callback may receive null if the texture is not available, and a null
     * callback is ignored.
     */
    @Override
    public void capture(CaptureCallback cb) {
        if (cb != null) {
            cb.onResult(getBitmap());
        }
    }

    /**
     * Empty override, so background drawables set on this view are ignored.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {

    }

    /**
     * Empty override, so a foreground drawable is ignored.
     */
    @Override
    public void setForeground(Drawable foreground) {

    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    @Override
    public PlayerWrapper getPlayerManager() {
        return mPlayerManager;
    }
}
