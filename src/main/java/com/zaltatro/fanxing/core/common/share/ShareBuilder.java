/*
 * Collects share parameters into one Bundle through chained setters; each setter stores its value
 * under a fixed string key and returns the same builder. create() starts a fresh builder.
 * getBundle() hands back the builder's own Bundle, so setters called afterwards still change what
 * the holder of that Bundle sees. Setting the same field twice overwrites the earlier value.
 */
package com.zaltatro.fanxing.core.common.share;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * bundle Builder Class
 */

public class ShareBuilder {
    private Bundle bundle = new Bundle();

    public static ShareBuilder create() {
        return new ShareBuilder();
    }

    public ShareBuilder setType(int type) {
        bundle.putInt("type", type);
        return this;
    }

    public ShareBuilder setUrl(String url) {
        bundle.putString("url", url);
        return this;
    }

    public ShareBuilder setTitle(String title) {
        bundle.putString("title", title);
        return this;
    }

    public ShareBuilder setDesc(String desc) {
        bundle.putString("desc", desc);
        return this;
    }

    public ShareBuilder setImgUrl(String imgUrl) {
        bundle.putString("imgUrl", imgUrl);
        return this;
    }

    public ShareBuilder setImgPath(String imgPath) {
        bundle.putString("imgPath", imgPath);
        return this;
    }

    public ShareBuilder setImage(Bitmap image) {
        // The Bitmap is stored as a Parcelable, so the whole Bitmap object travels inside the
        // Bundle.
        bundle.putParcelable("image", image);
        return this;
    }

    public ShareBuilder setMusicLowBandUrl(String musicLowBandUrl) {
        bundle.putString("musicLowBandUrl", musicLowBandUrl);
        return this;
    }

    public ShareBuilder setVideoId(String id) {
        bundle.putString("videoId", id);
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
