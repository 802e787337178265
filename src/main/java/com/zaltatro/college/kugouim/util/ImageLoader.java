package com.zaltatro.college.kugouim.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;

import java.io.File;

/**
 * Every loader returns silently on a null view, empty url or missing file, and prints and swallows
 * exceptions thrown while the request is built.
 */
public class ImageLoader {
    public static void loadThumbnail(final ImageView imageView, final int thumbWidth,
                                     final int thumbHeight, String imageLoadUrl) {
        if (imageView == null || TextUtils.isEmpty(imageLoadUrl)) {
            return;
        }
        try {
            c_2
                    .b(imageView.getContext())
                    .f()
                    .a(imageLoadUrl)
                    .a(com.bumptech.glide.load.resource.bitmap.f.a(300))
                    .a(new com.bumptech.glide.request.a.g<Bitmap>() {
                        @Override
                        public void a(Bitmap bitmap, com.bumptech.glide.request.b.f<? super Bitmap> transition) {
                            // Keeps the aspect ratio at thumbWidth: a 400x300 bitmap with
                            // thumbWidth 200 gives 0.75 and height 150. The cast truncates.
                            int realWidth = bitmap.getWidth();
                            int realHeight = bitmap.getHeight();
                            float scaleRatio = realHeight * 1.0f / realWidth;
                            int targetHeight = (int) (thumbWidth * scaleRatio);
                            // Layout params change only when the scaled height differs from
                            // thumbHeight, and then the width is set too.
                            if (targetHeight != thumbHeight) {
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = thumbWidth;
                                params.height = targetHeight;
                            }
                            // This request ends in this callback rather than in the view, so the
                            // bitmap must be set by hand.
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
            c_2.b(imageView.getContext())
                    .a(imgUrl).a(0.8f)
                    .a(new com.bumptech.glide.request.a.g<Drawable>() {
                        @Override
                        public void a(Drawable drawable, com.bumptech.glide.request.b.f<? super Drawable> transition) {
                            // The callback is only ever called with true, and never when the view
                            // or url check returns early.
                            callback.onResult(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A file that does not exist is skipped without touching the view.
     */
    public static void loadFile(ImageView imageView, File file) {
        if (imageView == null || file == null || !file.exists()) {
            return;
        }
        try {
            c_2.b(imageView.getContext()).a(file).a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadUrl(ImageView imageView, String imgUrl) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        try {
            c_2.b(imageView.getContext())
                    .a(imgUrl)
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRounded(ImageView imageView, String imgUrl, int radio) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        try {
            c_2.b(imageView.getContext())
                    .a(imgUrl)
                    .a(com.bumptech.glide.request.f.a(new com.bumptech.glide.load.resource.bitmap.j()))
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadResourceRounded(final ImageView imageView, int resId, int radio) {
        if (imageView == null) {
            return;
        }
        try {
            c_2.b(imageView.getContext())
                    .a(Integer.valueOf(resId))
                    .a(com.bumptech.glide.request.f.a(new com.bumptech.glide.load.resource.bitmap.j()))
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
