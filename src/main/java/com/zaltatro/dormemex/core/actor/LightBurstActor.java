/*
 * Plays any number of burst frame animations at given rectangles, drawn at 1.8 times size around
 * each rectangle's center. Two concurrent queues hold them: players from playOneByOneBurst play
 * once and are dropped when finished, while those from playAllBurst restart from zero and keep
 * repeating, since nothing here removes them. Each draw advances every player by the frame delta.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LightBurstActor extends Actor {
    /**
     * ConcurrentLinkedQueue lets draw remove finished players while iterating without a
     * ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<BurstPlayer> mBurstOneByOnePlayerList = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<BurstPlayer> mBurstAllPlayerList = new ConcurrentLinkedQueue<>();

    /**
     * 光效progbar爆炸
     */
    public void playOneByOneBurst(float x, float y, float width, float height, Animation<TextureRegion> burstAnim) {
        BurstPlayer mOneByOnePlayer = new BurstPlayer();
        mOneByOnePlayer.stateTime = 0f;
        mOneByOnePlayer.x = x;
        mOneByOnePlayer.y = y;
        mOneByOnePlayer.width = width;
        mOneByOnePlayer.height = height;
        mOneByOnePlayer.mBurstAnim = burstAnim;
        mBurstOneByOnePlayerList.add(mOneByOnePlayer);
    }

    /**
     * 光效progbar爆炸
     */
    public void playAllBurst(float x, float y, float width, float height, Animation<TextureRegion> burstAnim) {
        BurstPlayer mAllPlayer = new BurstPlayer();
        mAllPlayer.stateTime = 0f;
        mAllPlayer.x = x;
        mAllPlayer.y = y;
        mAllPlayer.width = width;
        mAllPlayer.height = height;
        mAllPlayer.mBurstAnim = burstAnim;
        mBurstAllPlayerList.add(mAllPlayer);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        com.badlogic.gdx.graphics.Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (mBurstOneByOnePlayerList.size() > 0) {
            for (BurstPlayer mOneByOnePlayer : mBurstOneByOnePlayerList) {
                mOneByOnePlayer.stateTime += Gdx.graphics.getDeltaTime();
                TextureRegion frameRegion = mOneByOnePlayer.mBurstAnim.getKeyFrame(mOneByOnePlayer.stateTime, false);
                batch.draw(frameRegion, mOneByOnePlayer.x, mOneByOnePlayer.y,
                        mOneByOnePlayer.width / 2f, mOneByOnePlayer.height / 2f,
                        mOneByOnePlayer.width, mOneByOnePlayer.height,
                        1.8f, 1.8f,
                        0);

                // Once stateTime passes the last frame, the player leaves the queue; removal
                // matches by identity since BurstPlayer does not override equals.
                if (mOneByOnePlayer.mBurstAnim.isAnimationFinished(mOneByOnePlayer.stateTime)) {
                    mBurstOneByOnePlayerList.remove(mOneByOnePlayer);
                }
            }
        }

        if (mBurstAllPlayerList.size() > 0) {
            for (BurstPlayer mAllPlayer : mBurstAllPlayerList) {
                mAllPlayer.stateTime += Gdx.graphics.getDeltaTime();
                TextureRegion frameRegion = mAllPlayer.mBurstAnim.getKeyFrame(mAllPlayer.stateTime, false);
                batch.draw(frameRegion, mAllPlayer.x, mAllPlayer.y, mAllPlayer.width / 2f, mAllPlayer.height / 2f, mAllPlayer.width, mAllPlayer.height, 1.8f, 1.8f, 0);

                if (mAllPlayer.mBurstAnim.isAnimationFinished(mAllPlayer.stateTime)) {
                    // Resetting instead of removing makes these players loop until the actor is
                    // dropped.
                    mAllPlayer.stateTime = 0f;
                }
            }
        }
    }

    /**
     * Plain holder for one burst: its animation, elapsed seconds and bottom-left rectangle.
     */
    public class BurstPlayer {
        public Animation<TextureRegion> mBurstAnim;
        public float stateTime;
        public float x;
        public float y;
        public float width;
        public float height;
    }
}
