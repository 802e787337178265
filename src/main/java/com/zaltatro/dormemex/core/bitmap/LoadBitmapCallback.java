package com.zaltatro.dormemex.core.bitmap;

import android.graphics.Bitmap;

/**
 * How the host fetches pictures (avatars) for the gift animations; it is called off the GL thread.
 */
public interface LoadBitmapCallback {

    /**
     * One bitmap for each request, in order (null where one could not be loaded).
     */
    Bitmap[] loadImage(GdxLoadBitmapBean[] loadBitmaps);

    Bitmap getBitmap(GdxLoadBitmapBean loadBitmap);
}
