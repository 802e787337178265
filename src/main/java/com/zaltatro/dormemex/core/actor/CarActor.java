/*
 * Scene2d actor that draws a looping frame animation at its position and fixed size. Its clock
 * advances only inside draw, so the animation moves on only while the actor is drawn.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 采用了Scene2d的Actor类型
 */
public class CarActor extends Actor {
    private Animation<TextureRegion> mAnimation;
    private float stateTime;
    private float carWidth;
    private float carHeight;

    public CarActor(Animation<TextureRegion> mAnimation, float carWidth, float carHeight) {
        this.mAnimation = mAnimation;
        this.carWidth = carWidth;
        this.carHeight = carHeight;
    }

    /**
     * stateTime is not reset, so the new animation starts at the time already elapsed, wrapped by
     * looping.
     */
    public void setAnim(Animation<TextureRegion> animation) {
        mAnimation = animation;
    }

    @Override
    public void draw(Batch batch,float parentAlpha) {
        com.badlogic.gdx.graphics.Color color = getColor();
        // Tints the batch with the actor's color and the parent's alpha.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        if (mAnimation != null) {
            stateTime += Gdx.graphics.getDeltaTime();
            TextureRegion currentFrame = mAnimation.getKeyFrame(stateTime, true);
            // Scale and rotation are applied about the centre of the car's box.
            batch.draw(currentFrame, getX(),getY(),carWidth / 2,carHeight /2,carWidth,carHeight,getScaleX(),getScaleY(),getRotation());
        }
    }
}
