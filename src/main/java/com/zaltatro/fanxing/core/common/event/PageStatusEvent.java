package com.zaltatro.fanxing.core.common.event;

/**
 * A page changed state: page tells which (10000 the recommend feed), status how (5 shown).
 */
public class PageStatusEvent {
    public final int page;
    public final int status;

    public PageStatusEvent(int page, int status) {
        this.page = page;
        this.status = status;
    }
}
