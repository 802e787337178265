/*
 * Provides no-op bodies for the six callbacks that PlayerDelegate declares itself. Because the
 * class is concrete, the LifecycleCallback methods must come from BasePresenter.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.BasePresenter;

/**
 * 实现空的视频代理，方便之后实现自己的代理
 */
public class EmptyVideoDelegate extends BasePresenter implements PlayerDelegate{
    /**
     * The Activity is passed straight to BasePresenter.
     */
    public EmptyVideoDelegate(Activity context) {
        super(context);
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onOpusInfoLoaded(OpusInfo info) {

    }

    @Override
    public void onVisibilityChanged(boolean show) {

    }

    @Override
    public void onConnectionChanged(boolean connected) {

    }

    @Override
    public void onReadyToPlay() {

    }
}
