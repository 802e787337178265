package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The pictures reachable through one content resolver.
 */
public class ImageAlbum {
    private final ContentResolver resolver;

    public ImageAlbum(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The picture at uri, with its file path when the media store has one (a file: address is its
     * own path).
     */
    public ImageItem getImageForUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return new ImageItem(resolver, uri, path);
    }
}
