/*
 * Adds a main-thread Handler, a page index and a visibility flag on top of the no-op delegate.
 * Messages sent through mainHandler are always delivered on the main looper to onDelegateMessage,
 * which subclasses override. The handler holds the delegate only weakly. The pause, stop and
 * destroy callbacks log the page index after calling through.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.lang.ref.WeakReference;

public class PagedVideoDelegate extends EmptyVideoDelegate {
    /**
     * Codes 99 to 107 are distinct from each other; subclasses send them through mainHandler.
     */
    protected final int MSG_CODE_A = 99;
    protected final int MSG_PAUSED = 100;
    protected final int MSG_PLAYING = 101;
    protected final int MSG_SHOW_LOADING = 102;
    protected final int MSG_END_LOADING = 103;
    protected final int MSG_SHOW_PAUSE = 104;
    protected final int MSG_HIDE_PAUSE = 105;
    protected final int MSG_SHOW_COVER = 106;
    protected final int MSG_HIDE_COVER = 107;
    /**
     * MSG_CODE_J shares MSG_PLAYING's value 101, so a message handler cannot tell the two apart.
     */
    protected final int MSG_CODE_J = MSG_PLAYING;

    /**
     * Bound to the main looper in the constructor, so handleMessage runs on the main thread
     * whichever thread sent the message.
     */
    protected DelegateHandler mainHandler;
    protected int pageIndex;
    /**
     * volatile, so a write from onVisibilityChanged is visible to reads on other threads.
     */
    protected volatile boolean visibleToUser = false;

    public PagedVideoDelegate(Activity activity) {
        super(activity);
        mainHandler = new DelegateHandler(this, Looper.getMainLooper());
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        // Only stores the flag; nothing here reacts to it.
        visibleToUser = show;
    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        FxLogger.debug("SVVideoDelegate","onPause  mPageIndex -> "+pageIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        FxLogger.debug("SVVideoDelegate","onStop  mPageIndex -> "+pageIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FxLogger.debug("SVVideoDelegate","onDestroy  mPageIndex -> "+pageIndex);
    }

    public static class DelegateHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the delegate alive; once the delegate is
         * collected, its messages are dropped.
         */
        private final WeakReference<PagedVideoDelegate> delegateRef;

        public DelegateHandler(PagedVideoDelegate delegate, Looper looper) {
            super(looper);
            this.delegateRef = new WeakReference<PagedVideoDelegate>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            PagedVideoDelegate delegate = delegateRef.get();
            // The return value of onDelegateMessage has no effect here, because the return is the
            // last statement either way.
            super.handleMessage(msg);
            if (delegate != null && delegate.onDelegateMessage(msg)) {
                return;
            }
        }
    }

    //子类重写以处理主线程 Handler 收到的消息
    public boolean onDelegateMessage(Message msg) {
        // The default handles nothing.
        return false;
    }
}
