/*
 * Plays the dance gift: each gift unit becomes one figure that moves across the screen from left
 * to right while its frames play. setAnimConfig loads the shared frames and puts the first figure
 * straight into the render queue. refreshRenderQueue turns the rest of the gift count into queued
 * figures and releases one per interval. render draws each figure and, once both queues are empty,
 * clears the current request and sends the end notice. mDefaultAnimConfig holds the shared size,
 * timing and loop settings, while each queued DanceConfig keeps its own position and play state.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.core.config.DanceConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;

import java.io.File;

public class DanceDelegate extends BaseSingleAnimDelegate {

    private DanceConfig mDefaultAnimConfig;

    /**
     * 设置默认配置动画配置
     */
    public boolean setAnimConfig(DanceConfig animConfig, String path) {
        boolean isSuccess = false;
        try {
            // Seconds per frame, the total image duration spread over frameCount frames.
            animConfig.framerate = animConfig.imageDuration / animConfig.frameCount;
            //加载动画
            mAnimation = initAnimation(animConfig.frameCount, animConfig.framerate, path + File.separator + animConfig.frameDirName);
            // initAnimation returns null when any frame file is missing, which fails the whole
            // setup.
            if (mAnimation == null) {
                return false;
            }
            mDefaultAnimConfig = animConfig;
            // The dp sizes are converted to pixels in place on the caller's config, so passing the
            // same object twice would convert it twice.
            mDefaultAnimConfig.imageWidth = DisplayUtil.DpToPx(animConfig.imageWidth);
            mDefaultAnimConfig.imageHeight = DisplayUtil.DpToPx(animConfig.imageHeight);
            interval = 0;

            // This first figure covers one gift unit, which is why refreshRenderQueue queues only
            // giftCount - 1 more.
            BaseAnimConfig baseAnimConfig = BaseAnimConfig.initConfig(new DanceConfig());
            renderConfigList.add(baseAnimConfig);
            isSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public void initConfigData(BaseAnimConfig baseAnimConfig) {
        // All figures share one Animation; each figure's own stateTime keeps their frames
        // independent.
        baseAnimConfig.animation = mAnimation;

        //动画参数初始化
        BaseFrameAnimConfig baseFrameAnimConfig = baseAnimConfig.baseFrameAnimConfig;
        //初始化位置，左移出屏幕外
        baseFrameAnimConfig.x = -mDefaultAnimConfig.imageWidth;

        // Centres the figure vertically, e.g. a 1920 px screen and a 400 px image give y = 760.
        baseFrameAnimConfig.y = mHeight / 2 - mDefaultAnimConfig.imageHeight / 2;
    }

    @Override
    public void refreshRenderQueue() {
        try {
            // The threshold is above 1 because the first unit is already on screen, e.g. giftCount
            // 5 queues 4 more figures.
            if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 1) {
                long displayGiftCount = GiftManager.getInstance().curReqGif.giftCount - 1;
                GiftManager.getInstance().modifyDisplayGiftCount(-displayGiftCount);
                //存入本地队列
                for (int d = 0; d < displayGiftCount; d++) {
                    reqConfigList.add(BaseAnimConfig.initConfig(new DanceConfig()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        interval += Gdx.graphics.getDeltaTime();
        //间隔
        if (reqConfigList.size() > 0 && interval > mDefaultAnimConfig.interval) {
            BaseAnimConfig baseAnimConfig = reqConfigList.get(0);
            renderConfigList.add(baseAnimConfig);
            reqConfigList.remove(baseAnimConfig);
            interval = 0;
        }
    }

    @Override
    public void render(SpriteBatch mBatch) {
        if (renderConfigList.size() <= 0) {
            // The end notice fires only when a request exists and both queues are empty; curReqGif
            // is cleared first so the notice goes out once.
            if(GiftManager.getInstance().curReqGif != null && reqConfigList.size() <= 0){
                ReqGift curGiftBean = GiftManager.getInstance().curReqGif;
                GiftManager.getInstance().curReqGif = null;
                AnimPlayStatusObservable.getInstance().sendAnimEndInfo(curGiftBean);
            }
            return;
        }
        for (int i = 0; i < renderConfigList.size(); i++) {
            BaseAnimConfig baseAnimConfig = renderConfigList.get(i);
            boolean isListen = renderAnim(mBatch, baseAnimConfig);
            if (isListen) {
                renderConfigList.remove(baseAnimConfig);
                // Stepping back after removal keeps the next figure from being skipped.
                i--;
            }
        }
    }

    @Override
    public boolean renderAnim(SpriteBatch mBatch, BaseAnimConfig baseAnimConfig) {
        boolean islisten = false;
        BaseFrameAnimConfig danceConfig = baseAnimConfig.baseFrameAnimConfig;
        if (danceConfig.playstate == 0) {//播放中

            if (baseAnimConfig.animation == null) {
                initConfigData(baseAnimConfig);
            }

            // At x >= mWidth the figure is fully off the right edge; playstate 1 becomes 2 on the
            // next call, and render then removes it.
            if (danceConfig.x >= mWidth) {//移到右边缘 切换为退场
                danceConfig.playstate = 1;
                return islisten;
            } else {
                // The speed is one screen width per transformDuration seconds, e.g. 1080 px over 4
                // s gives 270 px/s, so the trip from -imageWidth takes a little longer than
                // transformDuration.
                danceConfig.x += mWidth * Gdx.graphics.getDeltaTime() / mDefaultAnimConfig.transformDuration;

                DanceConfig danceConfig1 = (DanceConfig) danceConfig;
                if (danceConfig1.isAnimLoop) {//循环播放
                    danceConfig.stateTime += Gdx.graphics.getDeltaTime();
                    TextureRegion currentTextureR = baseAnimConfig.animation.getKeyFrame(danceConfig.stateTime, true);
                    mBatch.draw(currentTextureR, danceConfig.x, danceConfig.y, mDefaultAnimConfig.imageWidth, mDefaultAnimConfig.imageHeight);

                    // The 0.02 s margin catches the end of a cycle just before the last frame runs
                    // out; imageLoop 0 restarts from frame zero, and any other value stops the
                    // looping.
                    if (baseAnimConfig.animation.getAnimationDuration() <= danceConfig.stateTime + 0.02) { //判断是否播放结束
                        if (mDefaultAnimConfig.imageLoop == 0) {
                            danceConfig.stateTime = 0;
                            danceConfig1.isAnimLoop = true;
                        } else {
                            //停止循环
                            danceConfig1.isAnimLoop = false;

                        }
                    }
                } else {//停在当前帧
                    // stateTime no longer advances, so the figure keeps the frame it showed when
                    // looping stopped while it goes on moving.
                    TextureRegion currentTextureR = baseAnimConfig.animation.getKeyFrame(danceConfig.stateTime, true);
                    mBatch.draw(currentTextureR, danceConfig.x, danceConfig.y, mDefaultAnimConfig.imageWidth, mDefaultAnimConfig.imageHeight);
                }
            }
        } else if (danceConfig.playstate == 1) {//停止动画
            danceConfig.playstate = 2;
            islisten = true;
        }
        return islisten;
    }

}
