/*
 * Shows or hides a loading panel in a root view. attachView looks up the container and the
 * animated DkLoadingView and hides them, and setLoading then toggles both together.
 */
package com.zaltatro.collegeshortvideo.common;

import android.app.Activity;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.core.common.base.BasePresenter;

public class SVLoadingViewDelegate extends BasePresenter {
    private View loadingContainer;
    private DkLoadingView loadingView;

    public SVLoadingViewDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        loadingContainer = root.findViewById(R.id.y9);
        loadingView = (DkLoadingView) root.findViewById(R.id.y_);
        // attachView has to run before any setLoading call, because setLoading uses these views
        // without null checks.
        setLoading(false);
    }

    public void setLoading(boolean isVisible) {
        loadingContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }
}
