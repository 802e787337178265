// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the outcome of a
// share to Weibo.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
