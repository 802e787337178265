package com.zaltatro.fanxing.core.modul.browser.event;

/**
 * The page pageUrl shown by the browser screen targetId was found tampered with; it is to be
 * loaded again from targetUrl.
 */
public class BrowserLoadEvent {
    public final int targetId;
    public final String pageUrl;
    public final String targetUrl;

    public BrowserLoadEvent(int targetId, String pageUrl, String targetUrl) {
        this.targetId = targetId;
        this.pageUrl = pageUrl;
        this.targetUrl = targetUrl;
    }
}
