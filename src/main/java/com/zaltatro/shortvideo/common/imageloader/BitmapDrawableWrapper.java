/*
 * Subclass of BitmapImageDrawable with no behavior of its own; the constructor passes resources
 * and bitmap straight through.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * 同 BitmapImageDrawable
 */
public class BitmapDrawableWrapper extends BitmapImageDrawable {

    public BitmapDrawableWrapper(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
