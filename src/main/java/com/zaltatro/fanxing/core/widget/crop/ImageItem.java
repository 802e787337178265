package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * One picture of the device: its address and, when the media store knows it, its file path.
 */
public class ImageItem {
    /**
     * Pictures are read scaled down to at most this on either side.
     */
    private static final int MAX_SIDE = 1280;

    private final ContentResolver resolver;
    private final Uri uri;
    private final String path;

    public ImageItem(ContentResolver resolver, Uri uri, String path) {
        this.resolver = resolver;
        this.uri = uri;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    /**
     * The picture, scaled down by powers of two when larger than MAX_SIDE (sampled) or at full
     * size; null when it cannot be read.
     */
    public Bitmap getBitmap(boolean sampled) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            if (sampled) {
                options.inJustDecodeBounds = true;
                InputStream in = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
            }
            options.inSampleSize = sample;
            InputStream in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            return null;
        }
    }
}
