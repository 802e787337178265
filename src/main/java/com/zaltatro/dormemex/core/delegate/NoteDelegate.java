/*
 * Plays a note animation centred on a background. setConfig loads the frames once and converts the
 * stored size from dp to px. initConfigData then stamps that size and a centred position onto each
 * config. refreshRenderQueue moves every waiting config into the render list at once, and render
 * draws each one until renderAnim reports it finished. setConfig must succeed before
 * initConfigData runs, because initConfigData reads mDefaultAnimConfig and mAnimation.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.core.config.GenericConfig;
import com.zaltatro.dormemex.util.DisplayUtil;

import java.io.File;

public class NoteDelegate extends BaseSingleAnimDelegate {

    /**
     * 默认配置，用于计算部分默认值
     */
    GenericConfig mDefaultAnimConfig;

    public GenericConfig setConfig(final GenericConfig animConfigParam, final String animDirAbsolutePath) {
        GenericConfig animConfig = animConfigParam;
        try {
            // A non-positive duration returns the config untouched, with no animation loaded and
            // mDefaultAnimConfig left unset.
            if (animConfig.common.imageDuration <= 0) {
                return animConfig;
            }
            // The incoming config itself is kept and mutated, so the caller's object also sees the
            // derived framerate and the px sizes.
            mDefaultAnimConfig = animConfig;
            // Frame time spreads imageDuration plus one over the frames, e.g. an imageDuration of
            // 9 and a frameCount of 5 give 2 per frame.
            mDefaultAnimConfig.common.framerate = (mDefaultAnimConfig.common.imageDuration + 1) / mDefaultAnimConfig.common.frameCount;
            mAnimation = initAnimation(mDefaultAnimConfig.common.frameCount, mDefaultAnimConfig.common.framerate,
                    animDirAbsolutePath + File.separator + mDefaultAnimConfig.common.frameDirName);
            if (mAnimation == null) {
                // Null tells the caller the frames could not be loaded, and the sizes stay in dp.
                animConfig = null;
            } else {
                mDefaultAnimConfig.common.imageWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.common.imageWidth);
                mDefaultAnimConfig.common.imageHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.common.imageHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from a null config, also yields null.
            return null;
        }
        return animConfig;
    }

    @Override
    public void initConfigData(final BaseAnimConfig baseAnimConfig) {
        baseAnimConfig.animation = mAnimation;
        BaseFrameAnimConfig config = baseAnimConfig.baseFrameAnimConfig;
        //设置音符宽高
        config.imageWidth = mDefaultAnimConfig.common.imageWidth;
        config.imageHeight = mDefaultAnimConfig.common.imageHeight;
        //根据背景位置设置音符初始位置
        config.x = mDefaultAnimConfig.background.x + (mDefaultAnimConfig.background.imageWidth / 2 - mDefaultAnimConfig.common.imageWidth / 2);
        config.y = mDefaultAnimConfig.background.y + (mDefaultAnimConfig.background.imageHeight / 2 - mDefaultAnimConfig.common.imageHeight / 2);
    }

    @Override
    public void refreshRenderQueue() {
        if (reqConfigList.size() > 0) {
            //音符不需要隔一定间隔进行播放，所以直接将未被渲染的播放列表全部放入渲染播放列表
            for (int i = 0, len = reqConfigList.size();
                    i < len; i++) {
                BaseAnimConfig config = reqConfigList.get(i);
                renderConfigList.add(config);
                // Removing the item shifts the rest down, so stepping back both len and i keeps
                // index 0 as the next pick; three waiting configs take three passes and leave the
                // list empty.
                reqConfigList.remove(config);
                len--;
                i--;
            }
        }
    }

    @Override
    public void render(final SpriteBatch mBatch) {
        if (renderConfigList.size() > 0) {
            for (int i = 0; i < renderConfigList.size(); i++) {
                BaseAnimConfig config = renderConfigList.get(i);
                if (renderAnim(mBatch, config)) {
                    // Finished configs are dropped, and i steps back so the element shifted into
                    // this slot is not skipped.
                    renderConfigList.remove(config);
                    i--;
                }
            }
        }
    }
}
