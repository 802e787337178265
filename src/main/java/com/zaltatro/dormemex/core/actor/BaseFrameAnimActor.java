/*
 * Abstract actor that draws through its own SpriteBatch, not the stage's batch. Each draw clears
 * the screen buffers, lets the subclass refresh its render queue, then calls renderAnim between
 * begin and end on that batch. remove disposes the batch, and clear empties the whole stage.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class BaseFrameAnimActor extends Actor {
    public Stage mStage;
    //核心渲染方法需要记得调用begin和end
    public com.badlogic.gdx.graphics.g2d.SpriteBatch mBatch;

    public BaseFrameAnimActor(final Stage stage) {
        mStage = stage;
        mBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
    }

    /**
     * actor中调用渲染帧动画的核心方法
     */
    @Override
    public void draw(Batch batch,float parentAlpha){
        //每次动画渲染都需要清除颜色和深度缓存区
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(16640);
        //刷新渲染队列，为渲染做准备
        refreshRenderQueue();
        //渲染动画相关逻辑
        mBatch.begin();
        // The batch passed in by the stage is not used; everything goes through mBatch.
        renderAnim(mBatch);
        mBatch.end();




    }

    @Override
    public boolean remove(){
        if (mBatch != null){
            // The batch belongs to this actor and is disposed here, so a removed actor must not be
            // drawn again.
            mBatch.dispose();
        }
        return super.remove();
    }

    //刷新渲染队列，为渲染做准备
    public abstract void refreshRenderQueue();

    //真正开始进行动画渲染
    public abstract void renderAnim(com.badlogic.gdx.graphics.g2d.SpriteBatch batch);

    @Override
    public void clear() {
        super.clear();
        // Empties the whole stage, not just this actor.
        if (mStage != null) {
            mStage.clear();
        }
    }


}
