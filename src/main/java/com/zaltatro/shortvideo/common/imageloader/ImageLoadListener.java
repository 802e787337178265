/*
 * Every method has an empty default, so an implementer overrides only the stages it needs. The
 * view argument is null for loads that have no target view.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载过程的回调，只需实现关心的方法
 */
public interface ImageLoadListener {

    default void onLoadingStarted(String imageUri, View view) {
    }

    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    default void onLoadingFailed(String imageUri, View view, String failReason) {
    }
}
