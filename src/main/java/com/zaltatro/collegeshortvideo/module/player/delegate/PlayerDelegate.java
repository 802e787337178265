/*
 * Declares the player-specific callbacks a delegate gets in addition to its lifecycle ones;
 * CompositePlayerDelegate forwards each one to its children, and EmptyVideoDelegate gives each one
 * an empty body.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.content.Intent;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;

public interface PlayerDelegate extends LifecycleCallback {
    void onStatusChanged(int status);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onOpusInfoLoaded(OpusInfo info);

    void onVisibilityChanged(boolean show);

    void onConnectionChanged(boolean connected);

    void onReadyToPlay();
}
