package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.widget.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh layout driven by a PtrHandler: the handler says when a pull may refresh and is
 * told when one begins; refreshComplete() closes the header. It is a SwipeToLoadLayout, so the
 * list screens that drive the swipe layout directly work with it as well.
 */
public class PtrFrameLayout extends SwipeToLoadLayout {
    private PtrHandler ptrHandler;
    private boolean keepHeaderWhenRefresh = true;
    private boolean horizontalMoveDisabled = false;
    private final List<PullRefreshListener> pullListeners = new ArrayList<PullRefreshListener>();

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    /**
     * Whether the header stays in view while the refresh runs (else it goes back at once).
     */
    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    public void setHorizontalMoveDisabled(boolean disabled) {
        this.horizontalMoveDisabled = disabled;
    }

    public void addPullRefreshListener(PullRefreshListener listener) {
        if (listener != null && !pullListeners.contains(listener)) {
            pullListeners.add(listener);
        }
    }

    public void removePullRefreshListener(PullRefreshListener listener) {
        pullListeners.remove(listener);
    }

    /**
     * Ends the refresh and closes the header.
     */
    public void refreshComplete() {
        boolean wasRefreshing = isRefreshing();
        setRefreshing(false);
        if (wasRefreshing && ptrHandler instanceof PtrRefreshHandler) {
            ((PtrRefreshHandler) ptrHandler).onReset();
        }
    }

    /**
     * Opens the header and starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        if (isRefreshing()) {
            return;
        }
        setRefreshing(true);
        onRefreshStart();
    }

    @Override
    protected boolean isHorizontalMoveDisabled() {
        return horizontalMoveDisabled;
    }

    @Override
    protected boolean canStartRefresh() {
        if (!isRefreshEnabled() || isRefreshing() || isLoadingMore()) {
            return false;
        }
        if (ptrHandler != null) {
            return ptrHandler.checkCanDoRefresh(this, getTargetView(), getHeaderView());
        }
        return super.canStartRefresh();
    }

    @Override
    protected void onDragStart() {
        for (PullRefreshListener l : new ArrayList<PullRefreshListener>(pullListeners)) {
            l.onPullStart(this);
        }
    }

    @Override
    protected void onDragEnd() {
        for (PullRefreshListener l : new ArrayList<PullRefreshListener>(pullListeners)) {
            l.onPullEnd(this);
        }
    }

    @Override
    protected void onRefreshStart() {
        if (!keepHeaderWhenRefresh) {
            animateTo(0);
        }
        super.onRefreshStart();
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }
}
