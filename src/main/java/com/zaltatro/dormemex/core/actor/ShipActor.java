package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.e;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.scenes.scene2d.b;

/**
 * Draws a static ship image and, when enabled, a looping wave animation offset by minus half the
 * ship size on both axes.
 */
public class ShipActor extends b {

    private float mShipWidth;//船尺寸
    private float mShipHeight;
    private float mWaveWidth;//气流尺寸
    private float mWaveHeight;
    private Boolean isPlayWave = false;//是否播放气流动画
    private com.badlogic.gdx.graphics.g2d.h mShipText;
    private Animation mWaveAnim;//气流动画
    /**
     * Advances on every draw even while the wave is hidden, so enabling the wave resumes mid-cycle
     * rather than from the first frame.
     */
    private float stateTime;//气流时间帧

    public ShipActor(h shipText,Animation waveAnim,float waveWidth ,float waveHeight,float shipWidth ,float shipHeight){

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
    public void draw(a batch, float parentAlpha) {
        com.badlogic.gdx.graphics.b color =getColor();
        batch.a(color.I, color.J, color.K,color.L * parentAlpha);

        // Nothing is drawn, not even the ship, unless both the image and the wave animation are
        // present.
        if(mShipText != null && mWaveAnim!= null){
            stateTime += e.b.getDeltaTime();
            batch.a(mShipText, getX(), getY(),mShipWidth/2,mShipHeight/2,mShipWidth,mShipHeight, getScaleX(), getScaleY(),getRotation());
            if(isPlayWave){
                com.badlogic.gdx.graphics.g2d.h currentFrame = mWaveAnim.a(stateTime,true);
                batch.a(currentFrame, getX() -mShipWidth/2, getY() -mShipHeight/2 ,mWaveWidth/2,mWaveHeight/2,mWaveWidth,mWaveHeight , getScaleX(), getScaleY(),getRotation());
            }
        }

    }
}
