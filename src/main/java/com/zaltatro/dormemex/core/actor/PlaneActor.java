/*
 * Draws one looping plane animation at the actor's position, plus any number of short explosion
 * animations around it. playBmob queues an explosion record at a random spot inside the actor's
 * bounds. Each draw call advances every record's own clock, draws its current frame, and drops the
 * record once its non-looping animation has finished. The plane and the explosions share the
 * actor's tint, and explosions are drawn first so the plane sits on top.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zaltatro.dormemex.util.Utils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PlaneActor extends Actor {

    private float mPlaneWidth;//飞机尺寸
    private float mPlaneHeight;
    private float mBmobWidth;//爆炸尺寸
    private float mBmobHeight;
    private Animation<TextureRegion> mPlaneAnim;//飞机动画
    private Animation<TextureRegion> mBmobAnim;//爆炸动画

    private float stateTime;//飞机时间帧

    /**
     * ConcurrentLinkedQueue lets draw remove finished entries while iterating, because its
     * iterator tolerates concurrent removal.
     */
    private ConcurrentLinkedQueue<BmobPlayer> mBmobPlayerList = new ConcurrentLinkedQueue<BmobPlayer>(); //爆炸集合

    public PlaneActor(Animation<TextureRegion> planeAnim,Animation<TextureRegion> bmobAnim,float planeWidth ,float planeHeight,float bmobWidth ,float bmobHeight){

        this.mPlaneAnim = planeAnim;
        this.mBmobAnim = bmobAnim;
        this.mBmobWidth = bmobWidth;
        this.mBmobHeight = bmobHeight;
        this.mPlaneWidth = planeWidth;
        this.mPlaneHeight = planeHeight;

    }

    //爆炸
    public void playBmob() {
        BmobPlayer bmobPlayer = new BmobPlayer();
        bmobPlayer.stateTime = 0;
        // The random range is shifted by half the explosion size so the explosion centre lands
        // inside the actor's box. For example, with x 100, width 200 and explosion width 80, the
        // pick falls between 60 and 260, which centres the explosion between 100 and 300.
        bmobPlayer.x = Utils.random(getX() - mBmobWidth / 2,
                (getX() + getWidth() - mBmobWidth / 2));
        bmobPlayer.y = Utils.random(getY() - mBmobHeight / 2,
                (getY() + getHeight() - mBmobHeight / 2));
        bmobPlayer.mBmobAnim = mBmobAnim;
        this.mBmobPlayerList.add(bmobPlayer);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        com.badlogic.gdx.graphics.Color color =getColor();
        batch.setColor(color.r, color.g, color.b,color.a * parentAlpha);
        // With no plane animation nothing is drawn, including queued explosions.
        if(mPlaneAnim != null){
            stateTime += Gdx.graphics.getDeltaTime();
            if(this.mBmobPlayerList.size()>0){
                for (BmobPlayer bmobPlayer : this.mBmobPlayerList) {
                    bmobPlayer.stateTime += Gdx.graphics.getDeltaTime();
                    TextureRegion currentFrame = bmobPlayer.mBmobAnim
                            .getKeyFrame(bmobPlayer.stateTime, false);
                    // Explosions ignore the actor's scale and rotation and always use scale 1 and
                    // angle 0.
                    batch.draw(currentFrame, bmobPlayer.x, bmobPlayer.y,mBmobWidth/2,mBmobHeight/2,
                            mBmobWidth,mBmobHeight , 1, 1,0);
                    if (bmobPlayer.mBmobAnim.isAnimationFinished(bmobPlayer.stateTime)) {
                        this.mBmobPlayerList.remove(bmobPlayer);
                    }
                }
            }

            // The looping lookup makes the plane cycle its frames for as long as the actor lives.
            TextureRegion currentFrame = mPlaneAnim.getKeyFrame(stateTime,true);
            batch.draw(currentFrame, getX(), getY(),mPlaneWidth/2,mPlaneHeight/2,
                    mPlaneWidth,mPlaneHeight , getScaleX(), getScaleY(),getRotation());
        }
    }

    public class BmobPlayer {
        public float stateTime;
        public Animation<TextureRegion> mBmobAnim;
        public float x;
        public float y;
    }
}
