/*
 * Receives event data as an Android Bundle; FFmpegCmd forwards native events here.
 */
package com.zaltatro.ffmpeg;

import android.os.Bundle;

public interface EventCallback {

    void onEvent(final Bundle args);
}
