package com.zaltatro.common.image;

import android.graphics.Bitmap;

/**
 * A decoded image: its bitmap and the size the source had before it was sampled down.
 */
public class ImageResource {

    private final Bitmap bitmap;
    private final int sourceWidth;
    private final int sourceHeight;

    public ImageResource(Bitmap bitmap, int sourceWidth, int sourceHeight) {
        this.bitmap = bitmap;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    /**
     * The bytes the bitmap takes.
     */
    public int getByteCount() {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }
}
