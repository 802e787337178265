/*
 * Base for delegates that queue animation instances: addAnim puts configs on the request queue,
 * and subclasses move them to the render queue in refreshRenderQueue and draw them in render. The
 * screen size is read at construction and bounds the random positions.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFrameAnimDelegate {

    public int mWidth = 0, mHeight = 0;
    public List<BaseAnimConfig> renderConfigList = new ArrayList<BaseAnimConfig>();//渲染队列
    public List<BaseAnimConfig> reqConfigList = new ArrayList<BaseAnimConfig>();//请求队列

    public BaseFrameAnimDelegate() {
        this.mWidth = Gdx.graphics.getWidth();
        this.mHeight = Gdx.graphics.getHeight();
    }

    /**
     * 增加单个动画
     */
    public void addAnim(BaseAnimConfig baseAnimConfig) {
        reqConfigList.add(baseAnimConfig);
    }

    /**
     * 初始化动画数据
     */
    public abstract void initConfigData(BaseAnimConfig config);

    public abstract void render(SpriteBatch mBatch);

    public abstract void refreshRenderQueue();

    /**
     * Empties both queues; anything still playing is dropped.
     */
    public void releaseRes() {
        reqConfigList.clear();
        renderConfigList.clear();
    }

    public int getRandomX(int width) {
        // Keeps an item of the given width on screen, e.g. a 1080 px screen and width 200 give an
        // x between 0 and about 880.
        return Utils.random(0, mWidth - width);
    }

    public int getRandomY(int height) {
        return Utils.random(0, mHeight - height);
    }

}
