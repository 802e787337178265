/*
 * Error callback for video encoders; the ERROR_ constants name the codes passed to onError.
 */
package com.zaltatro.shortvideo.media.record;

/**
 * 编码器出错
 */
public interface IEncoderListener {

    int ERROR_CONFIGURE = 1;
    int ERROR_EGL = 2;
    int ERROR_ENCODE = 3;

    void onError(int what);
}
