/*
 * Receives a Bitmap result; IVideoView.capture takes one of these callbacks.
 */
package com.zaltatro.common.player.liveplayer;

import android.graphics.Bitmap;

public interface CaptureCallback {
    void onResult(Bitmap bitmap);
}
