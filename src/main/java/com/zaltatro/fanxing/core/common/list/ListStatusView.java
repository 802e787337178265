/*
 * Contract for a list screen's status views: bind once to a container, then switch between the
 * content, loading, retry and action states.
 */
package com.zaltatro.fanxing.core.common.list;

import android.view.View;

public interface ListStatusView {

    void bindViews(View containerView);
    
    /**
     * 显示容器
     */
    void showContent();

    /**
     * 显示加载中的状态
     */
    void showLoading();

    void showRetryState(int iconRes, String errorText, View.OnClickListener clickListener);

    void showActionState(int iconRes, String buttonText, View.OnClickListener clickListener);
}
