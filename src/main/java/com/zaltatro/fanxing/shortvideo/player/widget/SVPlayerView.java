package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zaltatro.common.player.liveplayer.VideoView;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * A VideoView that, unless turned off with setFixSize, measures itself to a 9:16 size covering the
 * display and centers itself with margins. It also forwards each surface texture callback to an
 * optional extra listener after its own handling.
 */
public class SVPlayerView extends VideoView {

    private boolean fixSize = true;
    private int fixedWidth, fixedHeight;
    private TextureView.SurfaceTextureListener userSurfaceListener;

    public SVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeFixedSize();
    }

    public void setUserSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        userSurfaceListener = listener;
    }

    public void setFixSize(boolean fix) {
        fixSize = fix;
    }

    /**
     * Grows one side to reach 9:16 using integer math. On 1080x2340, 1080*16=17280 is less than
     * 2340*9=21060, so the width becomes 2340*9/16=1316. On 1200x1920 the height becomes
     * 1200*16/9=2133, and an exact 9:16 display is left as is.
     */
    private void computeFixedSize() {
        fixedWidth = AndroidUtils.getDisplayWidth(getContext());
        fixedHeight = AndroidUtils.getRealScreenHeight(getContext());
        if (fixedWidth * 16 < fixedHeight * 9) {
            fixedWidth = fixedHeight * 9 / 16;
        } else if (fixedWidth * 16 > fixedHeight * 9) {
            fixedHeight = fixedWidth * 16 / 9;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If either fixed side is 0 or fixing is turned off, VideoView's own measuring is used.
        if (fixedWidth != 0 && fixedHeight != 0 && fixSize) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int left = (AndroidUtils.getDisplayWidth(getContext()) - fixedWidth) / 2;
            int top = (AndroidUtils.getRealScreenHeight(getContext()) - fixedHeight) / 2;
            boolean doLayout = false;
            if (lp.leftMargin != left) {
                lp.leftMargin = left;
                doLayout = true;
            }
            if (lp.topMargin != top) {
                lp.topMargin = top;
                doLayout = true;
            }
            // A new layout is requested only when a margin actually changed, so later measures
            // with the same margins do not keep triggering layouts.
            if (doLayout) {
                requestLayout();
            }
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("SVPlayerView", "onSurfaceTextureAvailable width " + width + " height " + height);
        // This override does not call super; it creates the Surface and stores the display size in
        // VideoView's fields itself.
        mSurface = new Surface(surfaceTexture);
        mDisplayWidth = width;
        mDisplayHeight = height;
        if (userSurfaceListener != null) {
            userSurfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        if(userSurfaceListener != null){
            userSurfaceListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d("SVPlayerView", "onSurfaceTextureDestroyed");
        destroySurface();
        if (userSurfaceListener != null) {
            userSurfaceListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        // Returning true tells TextureView that the SurfaceTexture can be released after this
        // callback.
        return true;
    }
}
