/*
 * Process-wide singleton holding the root SourceGroup and the last string encoded from it. Adding
 * or removing a source makes the group call scheduleRefresh, which re-encodes the root on the main
 * thread about 5 ms later, so getSource can return a stale value right after a change.
 */
package com.zaltatro.fanxing.core.analytics;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.common.util.DebugLog;

public class PageSourceCollection {
    private SourceGroup rootSource;
    private String source = "";
    private Handler handler;
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            source = rootSource.encodeSource();
            if(DebugLog.debug){
                DebugLog.infoTag("PageSourceCollection","foString:"+source);
            }
        }
    };

    private PageSourceCollection() {
        handler = new Handler(Looper.getMainLooper());
        rootSource = new SourceGroup("");
    }

    private static class InstanceHolder {
        private static final PageSourceCollection INSTANCE = new PageSourceCollection();
    }

    public static PageSourceCollection getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addSource(PageSource source) {
        rootSource.pushSource(source);
    }

    public void removeSource(PageSource source) {
        rootSource.popSource(source);
    }

    public String getSource() {
        return source;
    }

    public void scheduleRefresh() {
        // Dropping any pending refresh first makes a burst of changes produce a single encode.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 5L);
    }
}
