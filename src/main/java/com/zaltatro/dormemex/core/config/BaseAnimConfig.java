/*
 * Holds the state of one animation instance: its frame parameters, its Animation and its random
 * configs. initConfig wraps a frame config and leaves animation null, so a delegate's
 * initConfigData can set it on first render.
 */
package com.zaltatro.dormemex.core.config;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

public class BaseAnimConfig {

    public Animation<TextureRegion> animation = null;
    public BaseFrameAnimConfig baseFrameAnimConfig;
    public List<RandomAnimConfig> randomAnimConfigs;

    public static BaseAnimConfig initConfig(BaseFrameAnimConfig baseFrameAnimConfig) {
        BaseAnimConfig baseAnimConfig = new BaseAnimConfig();
        baseAnimConfig.baseFrameAnimConfig = baseFrameAnimConfig;
        return baseAnimConfig;
    }
}
