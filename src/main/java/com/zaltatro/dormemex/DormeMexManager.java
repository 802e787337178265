/*
 * Enum singleton holding the animation context and two playback flags: init turns playback on, and
 * release clears the context and turns playback off.
 */
package com.zaltatro.dormemex;

import android.content.Context;

public enum DormeMexManager {
    INSTANCE;
    private Context mContext;

    public boolean canPlay = true;
    public boolean isAppFinish = false;

    /**
     * 初始化动画，传入上下文，比如applicationContext
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        canPlay = true;
        isAppFinish = false;
    }

    /**
     * 整个动画播放停止
     */
    public void release() {
        mContext = null;
        canPlay = false;
        isAppFinish = true;
    }

    public Context getApplicationContext() {
        // Returns null before init or after release.
        return mContext != null ? mContext : null;
    }
}
