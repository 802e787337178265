package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.e;
import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.scenes.scene2d.b;
import com.badlogic.gdx.scenes.scene2d.f;

/**
 * Subclasses supply the queue refresh and the rendering. draw ignores the batch it is given and
 * renders through its own mBatch.
 */
public abstract class BaseFrameAnimActor extends b {
    public f mStage;
    //核心渲染方法需要记得调用begin和end
    public com.badlogic.gdx.graphics.g2d.f mBatch;

    public BaseFrameAnimActor(final f stage) {
        mStage = stage;
        mBatch = new com.badlogic.gdx.graphics.g2d.f();
    }

    /**
     * actor中调用渲染帧动画的核心方法
     */
    @Override
    public void draw(a batch,float parentAlpha){
        //每次动画渲染都需要清除颜色和深度缓存区
        e.g.glClearColor(0, 0, 0, 0);
        // Anything drawn before this actor in the same frame is wiped.
        e.g.glClear(16640);
        //刷新渲染队列，为渲染做准备
        refreshRenderQueue();
        //渲染动画相关逻辑
        mBatch.a();
        // renderAnim must run between these two calls on mBatch.
        renderAnim(mBatch);
        mBatch.b();




    }

    @Override
    public boolean remove(){
        // mBatch is never recreated, so the actor can't be drawn again after removal.
        if (mBatch != null){
            mBatch.dispose();
        }
        return super.remove();
    }

    //刷新渲染队列，为渲染做准备
    public abstract void refreshRenderQueue();

    //真正开始进行动画渲染
    public abstract void renderAnim(com.badlogic.gdx.graphics.g2d.f batch);

    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            mStage.clear();
        }
    }


}
