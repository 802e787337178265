package com.zaltatro.collegeshortvideo;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The phone's media store: Robolectric's, which has no table of video thumbnails, with that table
 * answering as a phone's does when no thumbnail was made (empty). Its Images.Media.getBitmap, for
 * which Robolectric answers a 100x100 placeholder, decodes the picture that the Uri names, as a
 * phone's does (Images). A scan of a file (MediaStore.scanFile, which the platform asks for when an
 * intent hands a file Uri to another app, as a camera's output) finds or makes the file's row and
 * answers its Uri, through which the file is opened, as a phone's does.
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
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri files = MediaStore.Files.getContentUri("external");
        String path = new File(arg).getAbsolutePath();
        Uri uri = null;
        try (Cursor rows = media.query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null)) {
            if (rows.moveToFirst()) {
                uri = ContentUris.withAppendedId(files, rows.getLong(0));
            }
        }
        if (uri == null) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Files.FileColumns.DISPLAY_NAME, new File(path).getName());
            uri = media.insert(files, row);
            ContentValues data = new ContentValues();
            data.put(MediaStore.Files.FileColumns.DATA, path);
            media.update(uri, data, null, null);
        }
        Bundle answer = new Bundle();
        answer.putParcelable(Intent.EXTRA_STREAM, uri);
        return answer;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return media.openFile(uri, mode);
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
