/*
 * Implements loadImage by calling getBitmap for each bean in order; null or empty input returns
 * null rather than an empty array.
 */
package com.zaltatro.dormemex.core.bitmap;

import android.graphics.Bitmap;

public abstract class DefaultLoadBitmapCallback implements LoadBitmapCallback {

    @Override
    public Bitmap[] loadImage(final GdxLoadBitmapBean[] loadBitmaps) {
        Bitmap[] bitmaps = null;
        if (loadBitmaps != null && loadBitmaps.length > 0) {
            bitmaps = new Bitmap[loadBitmaps.length];
            for (int i = 0; i < loadBitmaps.length; i++) {
                bitmaps[i] = getBitmap(loadBitmaps[i]);
            }
        }
        return bitmaps;
    }
}
