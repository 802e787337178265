package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.e;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.scenes.scene2d.b;

/**
 * 采用了Scene2d的Actor类型
 */
public class CarActor extends b {
    private Animation mAnimation;
    private float stateTime;
    private float carWidth;
    private float carHeight;

    public CarActor(Animation mAnimation, float carWidth, float carHeight) {
        this.mAnimation = mAnimation;
        this.carWidth = carWidth;
        this.carHeight = carHeight;
    }

    /**
     * stateTime is not reset here, so a new animation picks up at the old elapsed time.
     */
    public void setAnim(Animation animation) {
        mAnimation = animation;
    }

    @Override
    public void draw(a batch,float parentAlpha) {
        com.badlogic.gdx.graphics.b color = getColor();
        // The fourth colour component is scaled by parentAlpha.
        batch.a(color.I, color.J, color.K, color.L * parentAlpha);
        if (mAnimation != null) {
            // Time advances only while an animation is set.
            stateTime += e.b.getDeltaTime();
            h currentFrame = mAnimation.a(stateTime, true);
            batch.a(currentFrame, getX(),getY(),carWidth / 2,carHeight /2,carWidth,carHeight,getScaleX(),getScaleY(),getRotation());
        }
    }
}
