/*
 * Abstract contract for image loading. init prepares the loader. A load either hands a Bitmap to a
 * listener or shows it in an ImageView. pause, resume and clearCache control pending requests and
 * cached images.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.imageloader.uil.a.b.MemoryCache;

/**
 * 图片加载器：显示到ImageView，或只取Bitmap
 */
public abstract class ImageLoader {

    public abstract void init(Context context);

    /**
     * 只加载Bitmap，结果由listener返回
     */
    public abstract void loadImage(String url, ImageLoadListener listener);

    /**
     * 加载并显示；placeholder为0时不设占位图
     */
    public abstract void displayImage(String url, ImageView imageView, int placeholder, ImageLoadListener listener);

    /**
     * Same as the four-argument displayImage with no listener.
     */
    public void displayImage(String url, ImageView imageView, int placeholder) {
        displayImage(url, imageView, placeholder, null);
    }

    /**
     * Despite the name, this displays into the ImageView exactly as displayImage does, with no
     * listener.
     */
    public void loadImage(String url, ImageView imageView, int placeholder) {
        displayImage(url, imageView, placeholder, null);
    }

    /**
     * Alias of the four-argument displayImage: the image is shown in the view, not only fetched.
     */
    public void loadImage(String url, ImageView imageView, int placeholder, ImageLoadListener listener) {
        displayImage(url, imageView, placeholder, listener);
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void clearCache();

    /**
     * 内存中的Bitmap缓存
     */
    public abstract MemoryCache getMemoryCache();
}
