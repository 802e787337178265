/*
 * Lazily created singleton that stores one LoadBitmapCallback; init replaces any earlier callback,
 * and getLoadBitmapCallback hands out the current one.
 */
package com.zaltatro.dormemex;

import com.zaltatro.dormemex.core.bitmap.LoadBitmapCallback;

/**
 * 管理LoadBitmapCallback回调
 */

public class GdxLoadBitmapManager {
    private static GdxLoadBitmapManager mGdxLoadBitmapManager;
    private LoadBitmapCallback mLoadBitmapCallback;

    private GdxLoadBitmapManager() {
    }

    public static GdxLoadBitmapManager getInstance() {
        if (mGdxLoadBitmapManager == null) {
            synchronized (GdxLoadBitmapManager.class) {
                if (mGdxLoadBitmapManager == null) {
                    mGdxLoadBitmapManager = new GdxLoadBitmapManager();
                }
            }
        }
        return mGdxLoadBitmapManager;
    }

    /**
     * Passing null clears the stored callback.
     */
    public void init(LoadBitmapCallback loadBitmapCallback) {
        mLoadBitmapCallback = loadBitmapCallback;
    }

    public LoadBitmapCallback getLoadBitmapCallback() {
        // Null until init has been called, so callers must check before use.
        return mLoadBitmapCallback;
    }
}
