package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.e;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.utils.a_2;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.util.FileUtil;

import java.io.File;

public abstract class BaseSingleAnimDelegate extends BaseFrameAnimDelegate {

    public Animation mAnimation;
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
    public Animation initAnimation(int framesNum, float rate, String path) {
        // Unlike the ship loader, a missing frame returns null here instead of throwing. Callers
        // must check for null.
        Animation animation =null;
        try {
            a_2<h> animTexList = new a_2<h>();
            for (int i = 1; i <= framesNum; i++) {
                String tempPath = path + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
                boolean isFilenameExist = FileUtil.isFileExist(tempPath);
                if (!isFilenameExist) {
                    return animation;
                } else {
                    h texReg = new h(GdxTextrueCache.getInstance().get(tempPath));//加载本地纹理
                    animTexList.a(texReg);
                }
            }
            return new Animation(rate, animTexList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return animation;
    }

    /**
     * 渲染单个动画
     */
    public boolean renderAnim(f mBatch, BaseAnimConfig baseAnimConfig) {
        boolean islisten = false;
        BaseFrameAnimConfig danceConfig = baseAnimConfig.baseFrameAnimConfig;
        // playstate 0 means playing, 1 means stop requested, and 2 means finished. The method
        // returns true only when the item reaches 2 during this call.
        if (danceConfig.playstate == 0) {//播放中

            // Lazy setup on the first rendered frame fills in animation and position.
            if (baseAnimConfig.animation == null) {
                initConfigData(baseAnimConfig);
            }

            danceConfig.stateTime += e.b.getDeltaTime();
            h currentTextureR = baseAnimConfig.animation.a(danceConfig.stateTime, true);
            mBatch.a(currentTextureR, danceConfig.x, danceConfig.y, danceConfig.imageWidth, danceConfig.imageHeight);
            if (baseAnimConfig.animation.a() <= danceConfig.stateTime) { //判断是否播放结束
                danceConfig.playstate = 2;
                islisten = true;
            }
        } else if (danceConfig.playstate == 1) {//停止动画
            // A stop request is reported as finished without drawing anything.
            danceConfig.playstate = 2;
            islisten = true;
        }
        return islisten;
    }

    @Override
    public abstract void initConfigData(BaseAnimConfig config);
}
