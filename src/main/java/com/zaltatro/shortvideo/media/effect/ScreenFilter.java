/*
 * Draws the frame texture to the default framebuffer: it needs a positive display size set through
 * updateParam, clears the display to opaque black and then draws into a centred viewport that
 * keeps the texture's aspect ratio. Unlike the native filters it owns no output texture and leaves
 * mediaData unchanged.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

/**
 * 上屏（类型100）：把处理后的纹理等比居中画到显示区域
 */
public class ScreenFilter extends BaseFilter {

    private final String TAG = ScreenFilter.class.getSimpleName();
    private final TextureDrawer mDrawer = new TextureDrawer();

    public ScreenFilter() {
        mFilterType = 100;
        mBaseParam = new ScreenParam();
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        if (textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        mDrawer.init();
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy() {
        mDrawer.release();
        mIsInit = false;
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        if (baseParam == null) {
            return;
        }
        ((ScreenParam) mBaseParam).copyValueFrom((ScreenParam) baseParam);
        // Parameters are only stored and are read on each frame, so a size change takes effect on
        // the next processData.
        mParamIsSet = true;
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    /**
     * 纹理在显示区域内等比缩放、居中后的视口 {x, y, w, h}
     */
    static int[] fitCenter(int textureWidth, int textureHeight, int surfaceWidth, int surfaceHeight) {
        // The smaller ratio makes the texture fit inside the display; 720×1280 into 1080×1080
        // gives min(1.5, 0.84375) = 0.84375, so a 608×1080 viewport at x 236, y 0.
        float scale = Math.min(surfaceWidth / (float) textureWidth, surfaceHeight / (float) textureHeight);
        int w = Math.round(textureWidth * scale);
        int h = Math.round(textureHeight * scale);
        return new int[]{(surfaceWidth - w) / 2, (surfaceHeight - h) / 2, w, h};
    }

    @Override
    public void processData(MediaData mediaData) {
        ScreenParam param = (ScreenParam) mBaseParam;
        if (!mIsInit || mediaData == null || !mParamIsSet || param.mSurfaceWidth <= 0 || param.mSurfaceHeight <= 0) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }
        if (mediaData.mTextureId == -1) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The display is cleared to black so the areas outside the centred viewport show black
        // bars rather than old content.
        GLES20.glViewport(0, 0, param.mSurfaceWidth, param.mSurfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int[] viewport = fitCenter(mTextureWidth, mTextureHeight, param.mSurfaceWidth, param.mSurfaceHeight);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        mDrawer.draw(mediaData.mTextureId);
    }
}
