/*
 * One drawable gift: the scene checks isAlive, binds getTextureId, calls draw then onDrawn, and
 * calls onFinish on removal.
 */
package com.zaltatro.fanxing.core.glgift.data;

import com.zaltatro.fanxing.core.glgift.program.GiftProgram;

public abstract class GiftItem {

    public abstract void draw(GiftProgram program);

    public abstract int getTextureId();

    public abstract boolean isAlive();

    public abstract void onDrawn();

    public void onFinish(){}
}
