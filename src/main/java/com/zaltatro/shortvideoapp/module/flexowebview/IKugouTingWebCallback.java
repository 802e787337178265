/*
 * Extends the base web callback with a slide-back notification that carries a direction value and
 * a request to show the comment view.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import com.zaltatro.shortvideoapp.module.flexowebview.web.IKugouBaseWebCallback;

/**
 * webview相关回调
 *
 */

public interface IKugouTingWebCallback extends IKugouBaseWebCallback {
    /**
     * 左右滑动手机屏幕时 触发的回调
     */
    void onSwipeSlideBack(int north);

    void onShowCommentView();

}
