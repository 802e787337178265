/*
 * Plays a screen-wide burst animation for a gift and repeats it once for each gift count above one
 * as combo hits. setAnimConfig loads the frames, converts the default size to px and seeds the
 * render list with one config. refreshRenderQueue turns extra gift counts into queued configs and
 * releases one each interval. renderAnim fills each config through initConfigData, which scatters
 * several copies of the animation at random positions and delays. isFirstAnim selects the dynamic
 * values for the first burst and the double-hit values afterwards, and is reset once the render
 * list drains; at that point render clears the current gift and reports its end.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.core.config.RandomAnimConfig;
import com.zaltatro.dormemex.core.config.ScreenBombConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.dormemex.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ScreenBombDelegate extends BaseSingleAnimDelegate {

    /**
     * 第一次动画的默认配置，用于计算部分默认值
     */
    private ScreenBombConfig mDefaultAnimConfig;
    /**
     * 后面动画是否是第一次动画
     */
    private boolean isFirstAnim = true;

    /**
     * Returns true only when the frames load; on failure, mDefaultAnimConfig keeps its previous
     * value.
     */
    public boolean setAnimConfig(ScreenBombConfig animConfig, final String animDirAbsolutePath) {
        try {
            // Per-frame time, e.g. a singleAnimationDuration of 0.9 over 9 frames gives 0.1
            // seconds per frame.
            animConfig.framerate = animConfig.singleAnimationDuration / animConfig.frameCount;
            mAnimation = initAnimation(animConfig.frameCount, animConfig.framerate, animDirAbsolutePath + File.separator + animConfig.frameDirName);
            if (mAnimation == null) {
                return false;
            }

            // The passed config becomes the shared default, and its width and height are
            // overwritten with px values that later configs copy from here.
            mDefaultAnimConfig = animConfig;
            mDefaultAnimConfig.imageWidth = DisplayUtil.DpToPx(animConfig.imageWidth);
            mDefaultAnimConfig.imageHeight = DisplayUtil.DpToPx(animConfig.imageHeight);
            // Resetting the throttle timer makes the next queued config wait a full interval.
            interval = 0f;
            // The first burst goes straight into the render list and skips the interval throttle.
            renderConfigList.add(BaseAnimConfig.initConfig(new ScreenBombConfig()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void testConfig(ScreenBombConfig animConfig) {
        animConfig.singleAnimationDuration = 0.9f;
        animConfig.interval = 0.8f;
    }

    @Override
    public void initConfigData(final BaseAnimConfig baseAnimConfig) {
        // copyConfigValue writes into the given config and returns that same object, so the random
        // positions below land on the caller's config.
        BaseAnimConfig mBaseAnimConfig = copyConfigValue(baseAnimConfig);
        //配置信息
        ScreenBombConfig screenBombConfig = (ScreenBombConfig) mBaseAnimConfig.baseFrameAnimConfig;
        screenBombConfig.x = getRandomX(mDefaultAnimConfig.imageWidth);
        screenBombConfig.y = getRandomY(mDefaultAnimConfig.imageHeight);

        mBaseAnimConfig.randomAnimConfigs = new ArrayList<>();

        int freq = screenBombConfig.dynamicFreq;
        float duration = screenBombConfig.dynamicDuration;
        // Only the first burst since the render list last drained uses the dynamic values; every
        // later burst uses the double-hit values.
        if (!isFirstAnim) {
            freq = screenBombConfig.doubleHitFreq;
            duration = screenBombConfig.doubleHitDuration;
        }
        //第一个动画立即播放，最后一个在总时长结束前播放完，中间的随机延迟播放
        mBaseAnimConfig.randomAnimConfigs.add(new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig.imageWidth), getRandomY(mDefaultAnimConfig.imageHeight), 0.0F));
        // With freq 5, duration 3 and mAnimation.getAnimationDuration() 0.9, one entry starts at delay 0, three at
        // random delays in [0, 2.1] and one at 2.1. A freq below 2 still yields two entries.
        for (int i = 1; i < freq - 1; i++) {
            mBaseAnimConfig.randomAnimConfigs.add(new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig.imageWidth), getRandomY(mDefaultAnimConfig.imageHeight), Utils.random(0.0F, duration - mAnimation.getAnimationDuration())));
        }
        mBaseAnimConfig.randomAnimConfigs.add(new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig.imageWidth), getRandomY(mDefaultAnimConfig.imageHeight), duration - mAnimation.getAnimationDuration()));
        isFirstAnim = false;
    }

    /**
     * Fills in the animation, the size and both frequency/duration pairs from the default config,
     * whose sizes are already in px.
     */
    private BaseAnimConfig copyConfigValue(final BaseAnimConfig baseAnimConfig) {
        BaseAnimConfig mBaseAnimConfig = baseAnimConfig;
        mBaseAnimConfig.animation = mAnimation;
        //配置信息
        ScreenBombConfig screenBombConfig = (ScreenBombConfig) mBaseAnimConfig.baseFrameAnimConfig;
        screenBombConfig.imageWidth = mDefaultAnimConfig.imageWidth;
        screenBombConfig.imageHeight = mDefaultAnimConfig.imageHeight;
        screenBombConfig.dynamicFreq = mDefaultAnimConfig.dynamicFreq;
        screenBombConfig.dynamicDuration = mDefaultAnimConfig.dynamicDuration;
        screenBombConfig.doubleHitFreq = mDefaultAnimConfig.doubleHitFreq;
        screenBombConfig.doubleHitDuration = mDefaultAnimConfig.doubleHitDuration;
        return mBaseAnimConfig;
    }

    @Override
    public void refreshRenderQueue() {
        try {
            if (GiftManager.getInstance().curReqGif != null
                    && GiftManager.getInstance().curReqGif.giftCount > 1) {

                //除了第一个，其他所有的都作为连打动画入队
                long lianDaNum = GiftManager.getInstance().curReqGif.giftCount - 1;
                // For example, a gift count of 4 queues 3 combo configs and lowers the displayed
                // count by 3.
                GiftManager.getInstance().modifyDisplayGiftCount(-lianDaNum);

                for (int i = 0; i < lianDaNum; i++) {
                    reqConfigList.add(BaseAnimConfig.initConfig(new ScreenBombConfig()));
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //降频处理
        interval += Gdx.graphics.getDeltaTime();
        // At most one queued config moves per call, and only after more than
        // mDefaultAnimConfig.interval seconds of frame time have built up since the last move.
        if (reqConfigList.size() > 0 && interval > mDefaultAnimConfig.interval) {
            BaseAnimConfig config = reqConfigList.get(0);
            renderConfigList.add(config);
            reqConfigList.remove(config);
            interval = 0;
        }
    }

    @Override
    public void render(final SpriteBatch mBatch) {
        // The end notice fires only when nothing is drawing and nothing is waiting; clearing
        // curReqGif first keeps it from firing again on later frames.
        if (renderConfigList.size() <= 0) {
            //所有连打列表动画已经执行完毕
            if (GiftManager.getInstance().curReqGif != null
                    && reqConfigList.size() <= 0) {
                ReqGift reqGift = GiftManager.getInstance().curReqGif;
                GiftManager.getInstance().curReqGif = null;
                //礼物动画播放完成后通知外界
                AnimPlayStatusObservable.getInstance().sendAnimEndInfo(reqGift);
            }
            return;
        }
        for (int i = 0; i < renderConfigList.size(); i++) {
            BaseAnimConfig config = renderConfigList.get(i);
            if (renderAnim(mBatch, config)) {
                renderConfigList.remove(config);
                i--;
            }
        }
        // Once every burst is done, the next one counts as a first burst again and uses the
        // dynamic values.
        if (renderConfigList.size() <= 0) {
            //所有动画播放结束，下一个动画重新作为第一次动画
            if (!isFirstAnim) {
                isFirstAnim = true;
            }
        }
    }

    @Override
    public boolean renderAnim(final SpriteBatch mBatch, final BaseAnimConfig baseAnimConfig) {
        BaseFrameAnimConfig config = baseAnimConfig.baseFrameAnimConfig;

        // In playstate 0 the config draws, and once finished it becomes 1 and true is returned; a
        // config seen again in state 1 moves to 2 and also returns true, and any other state
        // returns false.
        if (config.playstate == 0) {
            if (baseAnimConfig.animation == null) {
                // A config without an animation gets it, along with its random layout, on its
                // first frame.
                initConfigData(baseAnimConfig);
            }

            //配置信息
            ScreenBombConfig mConfig = (ScreenBombConfig) config;

            // The config's stateTime is the clock the random delays are measured against, while
            // each entry keeps its own stateTime for frame lookup.
            config.stateTime += Gdx.graphics.getDeltaTime();
            //到达各自延迟时间的动画进行播放
            TextureRegion currentTextureR = null;
            for (RandomAnimConfig randomAnimConfig : baseAnimConfig.randomAnimConfigs) {
                // Ended entries are no longer drawn, and the looping key frames keep an entry
                // animating until it is marked ended.
                if (!randomAnimConfig.isEnd && config.stateTime >= randomAnimConfig.interval) {
                    randomAnimConfig.stateTime += Gdx.graphics.getDeltaTime();
                    currentTextureR = randomAnimConfig.animation.getKeyFrame(randomAnimConfig.stateTime, true);
                    mBatch.draw(currentTextureR, randomAnimConfig.x, randomAnimConfig.y, config.imageWidth, config.imageHeight);
                }

                //距离动画结束不足0.1秒时即标记为播放结束
                if (randomAnimConfig.animation.getAnimationDuration() <= randomAnimConfig.stateTime + 0.1) {
                    // With a 0.9 second animation, an entry ends once its own stateTime reaches
                    // 0.8.
                    randomAnimConfig.isEnd = true;
                }
            }
            //最后一个动画播放结束时标志该对象动画播放结束
            if (baseAnimConfig.randomAnimConfigs.get(baseAnimConfig.randomAnimConfigs.size() - 1).isEnd) {
                // The last entry has the largest delay, duration minus the animation length, so it
                // normally ends last; the middle entries share that upper bound.
                config.playstate = 1;
                return true;
            }
        } else if (config.playstate == 1) {
            config.playstate = 2;
            return true;
        }
        return false;
    }
}
