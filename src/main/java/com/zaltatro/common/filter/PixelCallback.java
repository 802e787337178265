/*
 * Callback that receives a pixel buffer with its width and height.
 */
package com.zaltatro.common.filter;

import java.nio.ByteBuffer;

@Deprecated
public interface PixelCallback {

    void onPixelsReady(ByteBuffer buffer, int width, int height);
}
