package com.zaltatro.collegeshortvideo;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The phone's media store: Robolectric's, which has no table of video thumbnails, with that table
 * answering as a phone's does when no thumbnail was made (empty). Its Images.Media.getBitmap, for
 * which Robolectric answers a 100x100 placeholder, decodes the picture that the Uri names, as a
 * phone's does (Images).
 */
public class HostMediaStore extends ContentProvider {

    @Implements(MediaStore.Images.Media.class)
    public static class Images {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            InputStream input = cr.openInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        }
    }

    private final ContentProvider media;

    public HostMediaStore(ContentProvider media) {
        this.media = media;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI.toString())) {
            return new MatrixCursor(projection != null ? projection
                    : new String[]{MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA});
        }
        return media.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return media.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }
}
