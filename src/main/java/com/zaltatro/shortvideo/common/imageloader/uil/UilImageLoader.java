/*
 * ImageLoader built on Glide. init stores an application-level context and builds a byte-bounded
 * LRU memory cache. loadImage runs a bitmap-only Glide request on the main thread and reports to
 * the listener. displayImage sets the placeholder, then lets a Glide target bound to the ImageView
 * show the bitmap or restore the placeholder. pause, resume and the Glide part of clearCache use
 * the stored context, so they do nothing until init has received a non-null context.
 */
package com.zaltatro.shortvideo.common.imageloader.uil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.imageloader.uil.a.b.LruMemoryCache;
import com.zaltatro.shortvideo.common.imageloader.uil.a.b.MemoryCache;

/**
 * 默认的图片加载器，由Glide完成下载、解码和磁盘缓存
 */
public class UilImageLoader extends ImageLoader {

    /**
     * Null until init gets a non-null context. While it is null, loadImage, pause and resume
     * return at once.
     */
    private Context context;
    /**
     * Built once by the first init; later init calls keep it. getMemoryCache returns null before
     * init.
     */
    private MemoryCache memoryCache;
    /**
     * Bound to the main looper; runOnMain posts work here when it is called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
        if (context != null) {
            // A context whose getApplicationContext returns null is kept as given.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (memoryCache == null) {
            // One eighth of the heap limit, in bytes. For example, a 256 MB limit (268,435,456
            // bytes) gives 33,554,432 bytes. The min() keeps the cast to int from overflowing on
            // very large heaps.
            int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
            memoryCache = new LruMemoryCache(maxSize);
        }
    }

    /**
     * The view's own context is used so Glide ties the request to the page that hosts the view.
     * The stored context is only the fallback.
     */
    private Context contextOf(ImageView imageView) {
        if (imageView != null) {
            return imageView.getContext();
        }
        return context;
    }

    @Override
    public void loadImage(final String url, final ImageLoadListener listener) {
        // Before init this returns without calling the listener at all.
        if (context == null) {
            return;
        }
        // Everything below, including onLoadingStarted, runs on the main thread. From another
        // thread it is posted, so the callbacks arrive after loadImage has returned.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadingStarted(url, null);
                }
                // An empty or null url still reports started first, then failed, and no Glide
                // request is made.
                if (TextUtils.isEmpty(url)) {
                    if (listener != null) {
                        listener.onLoadingFailed(url, null, "empty uri");
                    }
                    return;
                }
                // A CustomTarget built without a size asks Glide for the image at its original
                // size. Nothing ties this request to a view, so it lives under the stored context.
                Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onLoadingComplete(url, null, resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, null, "load failed");
                        }
                    }

                    // The target keeps no reference to the bitmap, so there is nothing to release
                    // when Glide clears it.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
    }

    @Override
    public void displayImage(final String url, final ImageView imageView, final int placeholder,
                             final ImageLoadListener listener) {
        // A null view returns before any callback.
        if (imageView == null) {
            return;
        }
        // Unlike loadImage, nothing is posted here: the callbacks and view updates below run on
        // the calling thread.
        if (listener != null) {
            listener.onLoadingStarted(url, imageView);
        }
        // An empty url shows the placeholder, if one is given, and reports failure without
        // starting Glide.
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            if (listener != null) {
                listener.onLoadingFailed(url, imageView, "empty uri");
            }
            return;
        }
        RequestBuilder<Bitmap> builder = Glide.with(contextOf(imageView)).asBitmap().load(url);
        // The placeholder is set before into() because Glide can deliver a memory-cached bitmap
        // during into() itself. A placeholder set afterwards would cover that bitmap.
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        // A view-bound target means a new Glide request into the same ImageView cancels this one,
        // so a reused view cannot show an older result.
        builder.into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                getView().setImageBitmap(resource);
                if (listener != null) {
                    listener.onLoadingComplete(url, getView(), resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure, a placeholder of 0 leaves the view showing whatever it showed
                // before.
                if (placeholder != 0) {
                    getView().setImageResource(placeholder);
                }
                if (listener != null) {
                    listener.onLoadingFailed(url, getView(), "load failed");
                }
            }

            @Override
            protected void onResourceCleared(Drawable placeholderDrawable) {
            }
        });
    }

    @Override
    public void pause() {
        // Glide.with on the stored application context reaches only that context's request
        // manager. Requests started from a view's page context in displayImage belong to that
        // page's manager instead.
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }

    @Override
    public void resume() {
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    @Override
    public void clearCache() {
        // The LRU cache is emptied at once on the calling thread. Glide's memory is cleared on the
        // main thread, which can happen later.
        if (memoryCache != null) {
            memoryCache.clear();
        }
        if (context != null) {
            // Glide clears its memory on the main thread only; a page may close from a worker
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearMemory();
                }
            });
        }
    }

    @Override
    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    private void runOnMain(Runnable task) {
        // Already on the main thread, the task runs inline before this returns. Otherwise it is
        // queued behind pending main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
