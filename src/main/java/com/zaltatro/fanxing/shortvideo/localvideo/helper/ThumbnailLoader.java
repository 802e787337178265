/*
 * Loads video thumbnails into ImageViews, checking a shared memory cache first and otherwise
 * queueing a background load. Each queued request posts a message to a dedicated looper thread,
 * which takes the newest queued task and hands it to a three-thread pool, with a semaphore
 * limiting how many loads are in flight. A load decodes the video's cover file if one is set, else
 * its disk-cached image, else builds a new thumbnail from the video and saves it to disk. Finished
 * bitmaps go into the memory cache and are posted to the main thread, which sets them only if the
 * view still shows the same video.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.imageloader.uil.core.DiskCacheConfig;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ThumbnailLoader {
    private static String TAG = ThumbnailLoader.class.getSimpleName();
    private ExecutorService executor;
    private int threadCount = 3;
    /**
     * Free load slots, starting at threadCount (3). The looper thread takes one after handing each
     * task to the pool, and each finished task gives one back. When no slot is free, the looper
     * thread blocks until a load ends, and new requests wait in taskQueue meanwhile.
     */
    private Semaphore loadPermits = new Semaphore(threadCount);
    /**
     * Released once by the looper thread after it creates handler. submitTask waits on it while
     * handler is still null, so no message is posted before the handler exists.
     */
    private Semaphore readySignal = new Semaphore(0);
    /**
     * Shared with the image loader and keyed by buildCacheKey; holds every bitmap this loader
     * produces.
     */
    private com.zaltatro.shortvideo.common.imageloader.uil.a.b.MemoryCache memoryCache;
    private com.zaltatro.shortvideo.common.imageloader.uil.a.a.DiskCache diskCache;
    /**
     * Tasks are appended at the tail and taken from the tail, so the most recent request is served
     * first and older ones wait.
     */
    private LinkedList<Runnable> taskQueue;
    private ResultHandler mainHandler = new ResultHandler(this, Looper.getMainLooper());
    /**
     * Checked before generating a new thumbnail; when true, a load that found no cover or disk
     * image ends without creating one.
     */
    private volatile boolean stopped = false;
    private Thread thread;
    /**
     * Bound to the looper thread's Looper; null until that thread has run Looper.prepare and
     * created it.
     */
    private Handler handler;

    private static class SingletonHolder {
        private static ThumbnailLoader INSTANCE = new ThumbnailLoader();
    }

    /**
     * Main-thread handler that holds the loader only weakly, so pending messages don't keep it
     * reachable; if it has been collected, the message is dropped.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<ThumbnailLoader> loaderRef;

        public ResultHandler(ThumbnailLoader thumbnailLoader, Looper looper) {
            super(looper);
            this.loaderRef = new WeakReference(thumbnailLoader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ThumbnailLoader loader = this.loaderRef.get();
            if (loader != null) {
                ImageHolder holder = (ImageHolder) msg.obj;
                loader.displayHolder(holder);
            }
        }

    }

    /**
     * Carries one result from a worker to the main thread: the entity it was loaded for, the
     * target view and the bitmap.
     */
    private class ImageHolder {
        SVLocalVideoInfoEntity entity;
        ImageView view;
        Bitmap bitmap;
    }

    private void displayHolder(ImageHolder holder) {
        if (holder != null) {
            SVLocalVideoInfoEntity entity = holder.entity;
            // loadThumbnail tags each view with its video path. If the view has since been reused
            // for another video, its tag differs and this older result is skipped.
            if (holder.view.getTag().toString().equals(entity.videoPath)) {
                holder.view.setImageBitmap(holder.bitmap);
            }
        }
    }

    /**
     * Runs once, on the first getInstance. It uses the image loader's configured disk cache when
     * there is one, and otherwise builds an LRU disk cache in the app's cache directory, capped at
     * 50L * 1024 * 1024 = 52,428,800 bytes.
     */
    private ThumbnailLoader() {
        SdkFacade.getImageLoader().loadImage("", null);
        memoryCache = SdkFacade.getImageLoader().getMemoryCache();
        startLooperThread();
        taskQueue = new LinkedList<Runnable>();
        executor = Executors.newFixedThreadPool(threadCount);
        if (DiskCacheConfig.getInstance().hasDiskCache()) {
            diskCache = DiskCacheConfig.getInstance().getDiskCache();
        } else {
            File cacheDir = com.zaltatro.shortvideo.common.imageloader.uil.b.StorageUtils.getCacheDirectory(SdkFacade.getApplication());
            try {
                diskCache = new com.zaltatro.shortvideo.common.imageloader.uil.a.a.a.a.LruDiskCache(cacheDir,
                        new com.zaltatro.shortvideo.common.imageloader.uil.a.a.b.Md5FileNameGenerator(), 50L * 1024 * 1024);
            } catch (IOException e) {
                // If that cache can't be created, diskCache stays null; saveToDiskCache and
                // loadFromDiskCache both check for null and then skip the disk.
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a thread with its own Looper whose handler dispatches queued tasks one message at a
     * time. Waiting for a load slot therefore blocks only this thread, not callers or the main
     * thread.
     */
    private void startLooperThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Created after Looper.prepare on this thread, so the no-argument Handler binds to
                // this thread's looper.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Each message dispatches one task; the message's what value isn't
                        // inspected.
                        Runnable runnable = takeLastTask();
                        if (runnable != null) {
                            executor.execute(runnable);
                            try {
                                loadPermits.acquire();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Tells submitTask the handler now exists; it must come before loop, which doesn't
                // return while the looper runs.
                readySignal.release();
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * Synchronized with submitTask so the queue is never read and written at the same time.
     * Returns null on an empty queue, which the looper handler ignores.
     */
    private synchronized Runnable takeLastTask() {
        Runnable task = null;
        try {
            task = taskQueue.removeLast();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        return task;
    }

    /**
     * Holder idiom: INSTANCE, and with it the looper thread and pool, is built on the first call,
     * and class initialization builds it only once even with concurrent callers.
     */
    public static ThumbnailLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Tags the view before anything else so displayHolder can later tell whether the view still
     * wants this video. A memory hit that isn't recycled still goes through mainHandler instead of
     * being set directly, so the view is updated on the main thread.
     */
    public void loadThumbnail(SVLocalVideoInfoEntity entity, ImageView iv, ImageSize imageSize) {
        iv.setTag(entity.videoPath);
        String key = buildCacheKey(entity.videoPath);
        Bitmap bitmap = null;
        bitmap = memoryCache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            FxLogger.debug(TAG, "cache in Mem: " + entity.videoPath);
            sendResult(entity, bitmap, iv);
        } else {
            submitTask(createLoadTask(entity, iv, imageSize));
        }
    }

    /**
     * Holds the loader's lock while waiting for readySignal, so concurrent callers queue behind
     * the first one until the looper thread is up.
     */
    private synchronized void submitTask(Runnable task) {
        taskQueue.add(task);
        if (handler == null) {
            try {
                readySignal.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(17);
    }

    /**
     * Returns 1 unless the image is wider or taller than requested. Otherwise it rounds each
     * side's ratio and takes the larger one. Example: 1000x500 into 300x200 gives round(3.33)=3
     * and round(2.5)=3, so 3; 1920x1080 into 240x135 gives 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, ImageSize imageSize) {
        final int reqWidth = imageSize.getWidth();
        final int reqHeight = imageSize.getHeight();
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            final int widthRadio = Math.round(width * 1.0f / reqWidth);
            final int heightRadio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }

    /**
     * Builds the task that runs on the pool.
     */
    private Runnable createLoadTask(final SVLocalVideoInfoEntity entity, final ImageView iv, final ImageSize imageSize) {
        return new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    Bitmap bitmap = null;
                    if (!TextUtils.isEmpty(entity.videoCoverPath)) {
                        FxLogger.debug(TAG, "cover not null: " + entity.videoPath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode only reads the cover's dimensions into options without
                        // allocating pixels, so the sample size is known before the real decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(entity.videoCoverPath, options);
                        int inSampleSize = calculateInSampleSize(options, imageSize);
                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(entity.videoCoverPath, options);
                    } else {
                        FxLogger.debug(TAG, "cache in Disk: " + entity.videoPath);
                        bitmap = loadFromDiskCache(entity.videoPath);
                    }
                    // Falls through to generating a new thumbnail when the cover or disk decode
                    // gave nothing or gave a recycled bitmap.
                    if (!stopped && (bitmap == null || bitmap.isRecycled())) {
                        FxLogger.debug(TAG, "new img: " + entity.videoPath);
                        bitmap = createThumbnail(entity.videoPath, imageSize);
                    }

                    if (bitmap != null) {
                        String key = buildCacheKey(entity.videoPath);
                        memoryCache.put(key, bitmap);
                        sendResult(entity, bitmap, iv);
                    }
                    // Gives back the load slot taken by the looper thread, whether or not a bitmap
                    // was produced.
                    loadPermits.release();
                }
            }
        };
    }

    /**
     * Wraps the result in an ImageHolder and posts it to the main-thread handler, where the tag
     * check happens.
     */
    private void sendResult(SVLocalVideoInfoEntity entity, Bitmap bitmap, ImageView iv) {
        Message msg = Message.obtain();
        ImageHolder messageHolder = new ImageHolder();
        messageHolder.bitmap = bitmap;
        messageHolder.view = iv;
        messageHolder.entity = entity;
        msg.obj = messageHolder;
        mainHandler.sendMessage(msg);
    }

    /**
     * Tries the platform's MINI_KIND video thumbnail first. If that returns null, it has
     * VideoProcessor write a snapshot of the video to a jpg in the thumbnail directory and decodes
     * that file.
     */
    private Bitmap createThumbnail(String videoPath, ImageSize imageSize) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);// 从视频文件中获取缩略图
        if (bitmap == null) {
            String outPutFileName = StoragePaths.thumbImagesDir + FileUtils2.getFileKey(videoPath) + ".jpg";
            VideoProcessor.snapshotVideo(videoPath, outPutFileName, 0);
            bitmap = SplashBitmapUtil.decodeSampledBitmap(outPutFileName, -1, -1);
        }

        if (bitmap == null) {
            FxLogger.debug(TAG, "videoPath can not generate: " + videoPath);
            return null;
        }
        // Crops and scales to the requested size; OPTIONS_RECYCLE_INPUT recycles the source
        // bitmap, so only the returned one may be used from here on.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize.getWidth(), imageSize.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // Stored under the raw video path, the same key loadFromDiskCache looks up, not the
        // memory-cache key.
        saveToDiskCache(bitmap, videoPath);
        return bitmap;
    }

    private void saveToDiskCache(Bitmap bitmap, String videoPath) {
        try {
            if (diskCache != null) {
                diskCache.save(videoPath, bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the full path. Example: "/a/b/clip.mp4" becomes md5("/a/b/clip.mp4") + "_". Videos with
     * the same name in different folders therefore get different keys.
     */
    private String buildCacheKey(String filePath) {
        return Md5Util.md5(filePath) + "_";
    }

    /**
     * Decodes at full size without sampling; returns null when there is no disk cache, no entry,
     * or the file is gone.
     */
    private Bitmap loadFromDiskCache(String videoPath) {
        Bitmap bitmap = null;
        File file = diskCache == null ? null : diskCache.get(videoPath);
        if ((file != null) && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }

        return bitmap;
    }
}
