/*
 * Supplies downscaled thumbnails of a local video at fixed time steps. prepare opens the file with
 * the platform MediaMetadataRetriever to read the duration and the first frame, and switches to
 * FFmpegMediaMetadataRetriever when that frame comes back null. getFrame and getFrameNoPrefetch
 * first look in the image loader's shared memory cache, keyed by path plus index. On a miss they
 * decode under the object lock, then scale the frame and cache it. release sets volatile flags and
 * frees the retrievers; if it was requested during a decode, the decoding thread finishes the
 * release itself. prepare must run before frames are requested, since duration stays zero until
 * then.
 */
package com.zaltatro.fanxing.shortvideo.localvideo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.controller.impl.FFmpegMediaMetadataRetriever;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.uil.a.b.MemoryCache;

public class VideoFrameProvider implements FrameProvider {
    private long duration;
    private String sourcePath;
    /**
     * Default spacing in milliseconds between sampled frames: 2000 gives one thumbnail per two
     * seconds of video.
     */
    private long frameInterval = 2000;
    /**
     * First frame decoded by prepare, returned by getLastFrame; it is never scaled or cached, and
     * stays null when the FFmpeg fallback is used.
     */
    private Bitmap lastFrame;

    /**
     * Size of the most recently decoded frame, written by scaleBitmap and read by getScaleMatrix
     * when it builds the matrix.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Read without the lock: released stops new fetches, loading marks a decode in progress, and
     * needRelease tells the decoding thread to release once its decode ends.
     */
    private volatile boolean released = false;
    private volatile boolean loading = false;
    private volatile boolean needRelease;
    private Matrix scaleMatrix;

    private MediaMetadataRetriever retriever;

    private FFmpegMediaMetadataRetriever ffmpegRetriever;

    public VideoFrameProvider(String sourcePath) {
        this.sourcePath = sourcePath;
        this.retriever = new MediaMetadataRetriever();
    }

    public boolean prepare() {

        try {
            retriever.setDataSource(this.sourcePath);
            // The duration is in milliseconds; a missing value makes parseLong throw, which the
            // catch below turns into a false return.
            this.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A null frame at time 0 is the test for whether the platform decoder can handle this
            // file.
            lastFrame = retriever.getFrameAtTime(0);
            if (lastFrame == null) {
                // The system retriever cannot decode this video, fall back to FFmpeg
                retriever.release();
                retriever = null;
                ffmpegRetriever = new FFmpegMediaMetadataRetriever();
                ffmpegRetriever.setDataSource(sourcePath);
                // The FFmpeg path re-reads the duration under its own key; lastFrame stays null
                // here.
                this.duration = Long.parseLong(ffmpegRetriever.extractMetadata("duration"));
            }
            return true;

        } catch (Exception e) {
            // Any failure, such as an unreadable path or absent duration metadata, makes prepare
            // report false.
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public long getFrameInterval() {
        return frameInterval;
    }

    @Override
    public void setFrameInterval(long interval) {
        this.frameInterval = interval;
    }

    @Override
    public int getFrameCount() {
        // Ceiling division: duration 5000 and interval 2000 give (5000 + 1999) / 2000 = 3 frames,
        // at 0, 2000 and 4000 ms.
        return duration == 0 ? 0 :(int) ((duration + this.getFrameInterval() - 1) / this.getFrameInterval());
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public Bitmap getFrame(int index) {
        if (released) {
            return null;
        }
        String key = frameKey(index);

        // The lookup runs without the lock first. On a miss it is repeated under the lock, because
        // another thread may have filled the key while this one waited.
        Bitmap bitmap = this.getCachedBitmap(key);
        if (bitmap == null) {
            synchronized (this) {
                if (released)
                    return null;
                loading = true;
                bitmap = this.getCachedBitmap(key);
                if (bitmap != null) {
                    loading = false;
                    return bitmap;
                }
                Bitmap frme = getFrameAtMs(frameTimeMs(index));
                loading = false;
                // If release was requested while decoding, this thread completes it and returns
                // null instead of caching the frame.
                if (isNeedRelease()) {
                    release();
                    return null;
                }
                if (frme != null) {
                    bitmap = scaleBitmap(frme);

                    // The same thumbnail also stands in for the next two frames
                    String nextKey = frameKey(index + 1);
                    String lastKey = frameKey(index + 2);
                    // For example, getFrame(4) fills keys 4, 5 and 6, so later requests for 5 and
                    // 6 hit the cache and show frame 4's image without decoding.
                    this.cacheBitmap(key, bitmap);
                    this.cacheBitmap(nextKey, bitmap);
                    this.cacheBitmap(lastKey, bitmap);
                }
            }
        }

        return bitmap;
    }

    /**
     * Works like getFrame, but caches only the requested index, so every index gets its own
     * decode.
     */
    public Bitmap getFrameNoPrefetch(int index) {
        if (released) {
            return null;
        }
        String key = frameKey(index);

        Bitmap bitmap = this.getCachedBitmap(key);
        if (bitmap == null) {
            synchronized (this) {
                if (released) {
                    return null;
                }
                loading = true;
                bitmap = this.getCachedBitmap(key);
                if (bitmap != null) {
                    loading = false;
                    return bitmap;
                }
                Bitmap frme = getFrameAtMs(frameTimeMs(index));
                loading = false;
                if (isNeedRelease()) {
                    release();
                    return null;
                }
                if (frme != null) {
                    bitmap = scaleBitmap(frme);
                    this.cacheBitmap(key, bitmap);
                }
            }
        }

        return bitmap;
    }

    @Override
    public void release() {
        // Set before taking the lock, so calls that have not yet entered the synchronized block
        // return null.
        released = true;
        setNeedRelease(true);
        // While a frame is being fetched, the fetching thread releases the retrievers afterwards
        synchronized (this) {
            if (!loading) {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                    retriever = null;
                }
                if (ffmpegRetriever != null) {
                    ffmpegRetriever.release();
                    ffmpegRetriever = null;
                }
            }
        }
        Log.d("TTTFrame", "clippingProviderReleased");
    }

    /**
     * Retrievers take microseconds, hence the multiply by 1000. Once both retrievers are released,
     * this returns null.
     */
    public Bitmap getFrameAtMs(long ms) {
        Log.d("ClippingVideo", "getFrameAt -ms=" + ms);
        if (retriever != null) {
            return this.retriever.getFrameAtTime(1000 * ms);
        } else if (ffmpegRetriever != null) {
            return this.ffmpegRetriever.getFrameAtTime(1000 * ms, 3);
        }
        return null;
    }

    @Override
    public String frameKey(int index) {
        // Path and index are joined with no separator; "/v.mp4" with index 3 gives "/v.mp43".
        return this.sourcePath + String.valueOf(index);
    }

    public long frameTimeMs(int index) {
        // Clamps to the duration: with interval 2000 and duration 5000, index 3 gives 6000, which
        // is at least 5000, so 5000 is used.
        return index * this.getFrameInterval() < this.duration ? index * this.getFrameInterval() : this.duration;
    }

    private Matrix getScaleMatrix() {
        // Built once from the first scaled frame's size and reused for every later frame.
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
            float scale = 6;
            // Both sides must pass a threshold: 1080x1920 gets a factor of 14, about 77x137;
            // 640x480 fails the 500 check, so it gets 6.
            if (frameWidth >= 1000 && frameHeight >= 1000) {
                scale = 14;
            } else if (frameWidth >= 700 && frameHeight >= 700) {
                scale = 10;
            } else if (frameWidth >= 500 && frameHeight >= 500) {
                scale = 8;
            }
            scaleMatrix.setScale(1.0f / scale, 1.0f / scale);
        }
        return scaleMatrix;
    }


    @Override
    public Bitmap getCachedBitmap(String key) {
        // Recycled bitmaps count as misses, so the caller decodes that frame again.
        MemoryCache cache = SdkFacade.getImageLoader().getMemoryCache();
        if (cache != null) {
            Bitmap bitmap = cache.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public Bitmap scaleBitmap(Bitmap frme) {
        Bitmap bitmap = null;
        if (frme != null) {
            frameWidth = frme.getWidth();
            frameHeight = frme.getHeight();
            // Scales the full frame through the matrix without filtering.
            bitmap = Bitmap.createBitmap(frme, 0, 0, frameWidth, frameHeight, getScaleMatrix(), false);
        }
        return bitmap;
    }

    @Override
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            MemoryCache cache = SdkFacade.getImageLoader().getMemoryCache();
            if (cache != null) {
                cache.put(key, bitmap);
            }
        }
    }

    public Bitmap getLastFrame() {
        return lastFrame;
    }

    public boolean isNeedRelease() {
        return needRelease;
    }

    public void setNeedRelease(boolean needRelease) {
        this.needRelease = needRelease;
    }
}
