/*
 * Draws a static ship image and, when enabled, a looping wave animation over it. Both follow the
 * actor's position, scale and rotation and are tinted by its color.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ShipActor extends Actor {

    private float mShipWidth;//船尺寸
    private float mShipHeight;
    private float mWaveWidth;//气流尺寸
    private float mWaveHeight;
    /**
     * Off by default; setIsPlayWaveAnim switches it.
     */
    private Boolean isPlayWave = false;//是否播放气流动画
    private com.badlogic.gdx.graphics.g2d.TextureRegion mShipText;
    private Animation<TextureRegion> mWaveAnim;//气流动画
    private float stateTime;//气流时间帧

    public ShipActor(TextureRegion shipText,Animation<TextureRegion> waveAnim,float waveWidth ,float waveHeight,float shipWidth ,float shipHeight){

        this.mShipText = shipText;
        this.mWaveAnim = waveAnim;
        this.mWaveWidth = waveWidth;
        this.mWaveHeight = waveHeight;
        this.mShipWidth = shipWidth;
        this.mShipHeight = shipHeight;

    }

    public void setIsPlayWaveAnim(Boolean isPlayWaveAnim){
        isPlayWave = isPlayWaveAnim;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        com.badlogic.gdx.graphics.Color color =getColor();
        batch.setColor(color.r, color.g, color.b,color.a * parentAlpha);

        // Both the ship image and the wave animation must be set, or nothing is drawn.
        if(mShipText != null && mWaveAnim!= null){
            // The clock runs even while the wave is hidden, so turning the wave on resumes
            // mid-cycle rather than from the first frame.
            stateTime += Gdx.graphics.getDeltaTime();
            batch.draw(mShipText, getX(), getY(),mShipWidth/2,mShipHeight/2,mShipWidth,mShipHeight, getScaleX(), getScaleY(),getRotation());
            if(isPlayWave){
                com.badlogic.gdx.graphics.g2d.TextureRegion currentFrame = mWaveAnim.getKeyFrame(stateTime,true);
                // The wave is placed half a ship size left of and below the actor's corner, and it
                // is drawn after the ship so it covers it.
                batch.draw(currentFrame, getX() -mShipWidth/2, getY() -mShipHeight/2 ,mWaveWidth/2,mWaveHeight/2,mWaveWidth,mWaveHeight , getScaleX(), getScaleY(),getRotation());
            }
        }

    }
}
