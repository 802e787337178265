/*
 * Static Glide wrappers that load an image URL, file or resource into an ImageView. Each returns
 * early on a null view or empty source, and prints rather than rethrows exceptions raised while
 * starting the request. Two variants use custom targets: one resizes the view to the bitmap's
 * aspect ratio, and the other reports success through a callback. The rest let Glide fill the view
 * directly, optionally with rounded corners.
 */
package com.zaltatro.college.kugouim.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;

import java.io.File;

public class ImageLoader {
    public static void loadThumbnail(final ImageView imageView, final int thumbWidth,
                                     final int thumbHeight, String imageLoadUrl) {
        // Nothing is loaded and no layout change happens for a null view or an empty URL.
        if (imageView == null || TextUtils.isEmpty(imageLoadUrl)) {
            return;
        }
        try {
            Glide
                    .with(imageView.getContext())
                    .asBitmap()
                    .load(imageLoadUrl)
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(300))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // Keeps thumbWidth and derives the height from the bitmap's aspect
                            // ratio. A 400x300 bitmap with thumbWidth 200 gives ratio 0.75 and
                            // height 150, and the view's layout params are overwritten only when
                            // 150 differs from thumbHeight.
                            int realWidth = bitmap.getWidth();
                            int realHeight = bitmap.getHeight();
                            float scaleRatio = realHeight * 1.0f / realWidth;
                            int targetHeight = (int) (thumbWidth * scaleRatio);
                            if (targetHeight != thumbHeight) {
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = thumbWidth;
                                params.height = targetHeight;
                            }
                            // The bitmap is set whether or not the size changed.
                            imageView.setImageBitmap(bitmap);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithCallback(final ImageView imageView,
                                        String imgUrl, final ResultCallback<Boolean> callback) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        try {
            Glide.with(imageView.getContext())
                    .load(imgUrl).thumbnail(0.8f)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(drawable);
                            // Only the ready path calls back, always with true, so the callback
                            // must be non-null here.
                            callback.onResult(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadFile(ImageView imageView, File file) {
        // A missing file is skipped before Glide is touched.
        if (imageView == null || file == null || !file.exists()) {
            return;
        }
        try {
            Glide.with(imageView.getContext()).load(file).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadUrl(ImageView imageView, String imgUrl) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        try {
            Glide.with(imageView.getContext())
                    .load(imgUrl)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRounded(ImageView imageView, String imgUrl, int radio) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        try {
            Glide.with(imageView.getContext())
                    .load(imgUrl)
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radio)))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadResourceRounded(final ImageView imageView, int resId, int radio) {
        if (imageView == null) {
            return;
        }
        try {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(resId))
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radio)))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
