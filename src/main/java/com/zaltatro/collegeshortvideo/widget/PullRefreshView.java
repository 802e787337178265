/*
 * Connects a pull-to-refresh frame to the loading listener inherited from PresenterLoadListener.
 * When PtrDefaultHandler allows the pull, starting a refresh closes the frame's refresh header at
 * once and then starts the inherited delayed load.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.widget.ptr.PtrDefaultHandler;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandler;
import com.zaltatro.shortvideo.common.frame.impl.LoadingView;
import com.zaltatro.shortvideo.widget.PresenterLoadListener;

public class PullRefreshView<P extends LoadingView>
        extends PresenterLoadListener<P> implements PtrHandler {

    public PullRefreshView(Activity activity, P presenter) {
        super(activity, presenter);
    }

    /**
     * An empty hook that subclasses may override.
     */
    public void onRefreshReset() {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View contentView, View viewHeader) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentView, viewHeader);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The frame's refresh is marked complete before loading starts, so the pull header does
        // not wait for the load to finish.
        frame.refreshComplete();
        onDelayedLoad();
    }
}
