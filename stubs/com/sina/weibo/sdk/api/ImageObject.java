// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the image of a Weibo
// share, kept as JPEG bytes so the caller may recycle its bitmap afterwards.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = WebpageObject.toJpeg(bitmap);
    }
}
