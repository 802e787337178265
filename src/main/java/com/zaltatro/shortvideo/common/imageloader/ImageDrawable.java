/*
 * Subclass of BitmapImageDrawable with no behavior of its own; the constructor only forwards its
 * arguments.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * 同 BitmapImageDrawable
 */
public class ImageDrawable extends BitmapImageDrawable {

    public ImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
