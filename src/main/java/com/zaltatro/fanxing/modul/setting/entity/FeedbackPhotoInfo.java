package com.zaltatro.fanxing.modul.setting.entity;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A picture attached to a feedback or report: where it was picked from, the bitmap when one is
 * in memory, and how its upload went (-1 not tried yet, 0 failed, 1 uploaded with photoUrl).
 */
public class FeedbackPhotoInfo {

    private final Uri localUri;
    private final Bitmap bitmap;
    private int uploadStatus = -1;
    private String photoUrl;

    public FeedbackPhotoInfo(Uri localUri, Bitmap bitmap) {
        this.localUri = localUri;
        this.bitmap = bitmap;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * The upload failed, so a tap on the picture tries it again.
     */
    public boolean isRetry() {
        return uploadStatus == 0;
    }
}
