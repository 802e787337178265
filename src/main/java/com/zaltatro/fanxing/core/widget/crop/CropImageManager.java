package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.net.Uri;

public class CropImageManager {

    /**
     * The album of pictures that uri belongs to; kind 1 is pictures.
     */
    public static ImageAlbum queryImageAlbum(ContentResolver resolver, Uri uri, int kind) {
        return new ImageAlbum(resolver);
    }
}
