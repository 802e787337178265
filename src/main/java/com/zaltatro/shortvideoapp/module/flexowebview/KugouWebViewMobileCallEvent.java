/*
 * Immutable event that carries one URL string, exposed through getmUrl.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

class KugouWebViewMobileCallEvent {
    private String mUrl;

    public KugouWebViewMobileCallEvent(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmUrl() {
        return mUrl;
    }
}
