/*
 * Adds one shared Animation, an interval timer, a frame loader and a default per-instance render
 * step to the queueing delegate. renderAnim initialises an instance lazily, advances its
 * stateTime, draws it and returns true once it has played through or was asked to stop, so callers
 * can drop it. playstate 0 means playing, 1 means stop requested and 2 means finished.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;

public abstract class BaseSingleAnimDelegate extends BaseFrameAnimDelegate {

    public Animation<TextureRegion> mAnimation;
    public float interval = 0;

    @Override
    public void releaseRes() {
        super.releaseRes();
        mAnimation = null;
        interval = 0;
    }

    /**
     * 初始化动画播放数据。
     */
    public Animation<TextureRegion> initAnimation(int framesNum, float rate, String path) {
        Animation<TextureRegion> animation =null;
        try {
            Array<TextureRegion> animTexList = new Array<TextureRegion>();
            // Frames 1.png to framesNum.png are loaded; a missing frame or an exception returns
            // null instead of throwing, so callers must check for null.
            for (int i = 1; i <= framesNum; i++) {
                String tempPath = path + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
                boolean isFilenameExist = FileUtils2.isFileExist(tempPath);
                if (!isFilenameExist) {
                    return animation;
                } else {
                    TextureRegion texReg = new TextureRegion(GdxTextrueCache.getInstance().get(tempPath));//加载本地纹理
                    animTexList.add(texReg);
                }
            }
            return new Animation<TextureRegion>(rate, animTexList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return animation;
    }

    /**
     * 渲染单个动画
     */
    public boolean renderAnim(SpriteBatch mBatch, BaseAnimConfig baseAnimConfig) {
        boolean islisten = false;
        BaseFrameAnimConfig danceConfig = baseAnimConfig.baseFrameAnimConfig;
        if (danceConfig.playstate == 0) {//播放中

            if (baseAnimConfig.animation == null) {
                // initConfigData must set animation, or the getKeyFrame call below fails.
                initConfigData(baseAnimConfig);
            }

            danceConfig.stateTime += Gdx.graphics.getDeltaTime();
            TextureRegion currentTextureR = baseAnimConfig.animation.getKeyFrame(danceConfig.stateTime, true);
            mBatch.draw(currentTextureR, danceConfig.x, danceConfig.y, danceConfig.imageWidth, danceConfig.imageHeight);
            // Frames loop, but the instance ends after one full duration, e.g. 10 frames at 0.1 s
            // end once stateTime reaches 1.0.
            if (baseAnimConfig.animation.getAnimationDuration() <= danceConfig.stateTime) { //判断是否播放结束
                danceConfig.playstate = 2;
                islisten = true;
            }
        } else if (danceConfig.playstate == 1) {//停止动画
            // A stop request becomes finished and is reported once.
            danceConfig.playstate = 2;
            islisten = true;
        }
        return islisten;
    }

    @Override
    public abstract void initConfigData(BaseAnimConfig config);
}
