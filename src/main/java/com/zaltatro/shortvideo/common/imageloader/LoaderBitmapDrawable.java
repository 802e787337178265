/*
 * Its only code is a constructor that passes the resources and bitmap to BitmapImageDrawable
 * unchanged.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * 同 BitmapImageDrawable
 */
public class LoaderBitmapDrawable extends BitmapImageDrawable {

    public LoaderBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
