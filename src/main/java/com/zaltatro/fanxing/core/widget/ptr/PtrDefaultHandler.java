package com.zaltatro.fanxing.core.widget.ptr;

import android.view.View;

/**
 * Refreshes whenever the content is scrolled to its top; onRefreshBegin is left to subclasses.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    /**
     * True when the content cannot scroll further up, i.e. a pull down would refresh.
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !canChildScrollUp(content);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
