/*
 * BitmapDrawable subclass with no behavior of its own, which the imageloader drawable classes
 * extend; resources and bitmap go straight to BitmapDrawable.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 显示已加载Bitmap的Drawable
 */
public class BitmapImageDrawable extends BitmapDrawable {

    public BitmapImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
