package com.zaltatro.dormemex.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.entity.ReqGift;

/**
 * libGDX视图效果
 */
public abstract class LibGDXEffectView implements ApplicationListener {


    public LibGDXStage gifStage;

    /**
     * Guards against re-entry into animLoop within one frame.
     */
    private boolean isGettingData = false;

    private volatile boolean isVisible = true;

    @Override
    public void create() {
        gifStage = new LibGDXStage() {
            @Override
            public void keyBack() {
                keyBackDown();
            }
        };

        if (Gdx.input != null)
            Gdx.input.setInputProcessor(gifStage);
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render() {
        // 16384 = GL_COLOR_BUFFER_BIT
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(16384);
        // While playback is off, frames are only cleared and the queue is left untouched.
        if (!DormeMexManager.INSTANCE.canPlay) {
            return;
        }

        if (Gdx.graphics == null) {
            return;
        }

        animLoop();

        try {
            if (gifStage != null) {
                gifStage.act();
                gifStage.draw();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //隐藏就直接清除
        if (!isVisible) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(16384);
        }
    }

    /**
     * 负责播放动画
     */
    private void animLoop() {
        try {
            if (isGettingData)
                return;
            isGettingData = true;

            // Only one request plays at a time. A new one is taken only after curReqGif has been
            // reset to null.
            if (GiftManager.getInstance().curReqGif == null) {
                //正常逻辑
                ReqGift reqGift = GiftManager.getInstance().peekReqGift();
                // Peek first so an SVGA request stays queued for its own player; only non-SVGA
                // requests are taken here. The stage stays empty while an SVGA request is at the
                // head.
                if (reqGift == null || reqGift.isSvgaType()) {
                    if (gifStage != null) {
                        gifStage.clear();
                    }
                    isGettingData = false;
                    return;
                }
                GiftManager.getInstance().curReqGif = GiftManager.getInstance().getReqGift();
                if (GiftManager.getInstance().curReqGif != null) {
                    ReqGift req = GiftManager.getInstance().curReqGif;
                    AnimType animType = AnimType.getType((int) req.giftId);
                    // Unknown type: drop the request so the next frame takes the following one. A
                    // null request makes the stage clear itself.
                    if (animType == null || animType == AnimType.NULL) {
                        GiftManager.getInstance().curReqGif = null;
                        //走到这里说明没有找到对应特效的类型,播放下一个特效
                        if (gifStage != null) {
                            gifStage.addAnim(null, AnimType.NULL);
                        }
                    } else {
                        if (gifStage != null) {
                            gifStage.addAnim(req, animType);
                        }
                    }
                }

            } else {
                if (GiftManager.getInstance().curReqGif.isSvgaType()) {
                    if (gifStage != null) {
                        gifStage.clear();
                    }
                }
            }

            isGettingData = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void pause() {

    }


    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Caches and the request queue are released before the stage itself.
        GdxTextrueCache.getInstance().releaseCache();
        GdxPreloadTextureCache.getInstance().releaseCache();
        GiftManager.getInstance().clear();

        if (Gdx.input != null) {
            Gdx.input.setInputProcessor(null);
        }
        try {
            if (gifStage != null) {
                gifStage.dispose();
            }
        } catch (Exception e) {
        }

    }


    public abstract void keyBackDown();


    /**
     * 设置是否可见
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
