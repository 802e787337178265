package com.zaltatro.collegeshortvideo.module.player.ui;

import android.graphics.PointF;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;

/**
 * The like particle animation of the player.
 */
public interface LikeAnimController extends Presenter {
    void playLikeAnim(PointF pointF);

    void resetLikeCount();

    void destroyAnim();

    void hideAnim();
}
