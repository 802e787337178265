/*
 * Loads an image URL into a Bitmap through Glide and reports success, failure or clearing to a
 * callback. A null or empty URL fails at once on the calling thread. Otherwise the Glide request
 * is started from a Runnable posted to the main looper, and Glide's target callbacks deliver the
 * result. The single shared instance holds one main-thread Handler.
 */
package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * Fetches a picture as a bitmap (through Glide's cache), off any view; the callback is told on the
 * main thread.
 */
public class BitmapFetcher {

    /**
     * The result of a fetch of the URI.
     */
    public interface Callback<T> {
        void onSuccess(Uri uri, T result);

        void onFailure(Uri uri, Throwable throwable);

        void onCancel(Uri uri);
    }

    private static final BitmapFetcher INSTANCE = new BitmapFetcher();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BitmapFetcher getInstance() {
        return INSTANCE;
    }

    private BitmapFetcher() {
    }

    public void fetch(final String url, final Callback<Bitmap> callback) {
        // uri is null only when url is null or empty, because Uri.parse of a non-empty string
        // returns a value.
        final Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (uri == null) {
            if (callback != null) {
                callback.onFailure(null, new IllegalArgumentException("empty url"));
            }
            return;
        }
        // Glide's into must be called on the main thread, so the request is posted there from
        // whatever thread called fetch.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(SdkFacade.getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onSuccess(uri, resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (callback != null) {
                            // Glide's failure callback carries no exception, so onFailure receives
                            // null as the throwable.
                            callback.onFailure(uri, null);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Glide calls onLoadCleared when it clears the target's request; this is
                        // passed to the caller as a cancel.
                        if (callback != null) {
                            callback.onCancel(uri);
                        }
                    }
                });
            }
        });
    }
}
