package com.zaltatro.fanxing.core.widget.ptr;

/**
 * A PtrDefaultHandler that is also told when the header has gone back (onReset).
 */
public abstract class PtrRefreshHandler extends PtrDefaultHandler {

    public void onReset() {
    }
}
