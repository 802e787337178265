/*
 * Implements ListStatusView over views found by id in a container: a content view, a loading
 * container holding a DkLoadingView, and an action area with an icon and a text. bindViews must
 * run first, because every other method uses the fields it sets. Each state method starts or stops
 * the loading view, then hides the other two parts and shows its own through ViewUtils.
 */
package com.zaltatro.fanxing.core.common.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class DefaultListStatusView implements ListStatusView {

    private View contentView;

    private View loadingContainer;
    private View actionView;

    private DkLoadingView loadingView;
    private ImageView actionIcon;
    private TextView actionText;

    @Override
    public void bindViews(View containerView) {
        contentView = ViewUtils.findView(containerView, R.id.e8);
        loadingContainer = ViewUtils.findView(containerView, R.id.y9);
        actionView = ViewUtils.findView(containerView, R.id.qq);
        actionIcon = (ImageView) ViewUtils.findView(containerView, R.id.qr);
        actionText = (TextView) ViewUtils.findView(containerView, R.id.qs);
        
        loadingView = (DkLoadingView) ViewUtils.findView(containerView, R.id.y_);
        // The loading view starts hidden. If it is not found, this line throws
        // NullPointerException.
        loadingView.hideLoading();
    }

    @Override
    public void showContent(){
        loadingView.hideLoading();
        
        ViewUtils.hideViews(new View[]{loadingContainer, actionView});
        ViewUtils.showViews(contentView);
    }
    
    @Override
    public void showLoading(){
        loadingView.showLoading();
        
        ViewUtils.hideViews(new View[]{contentView, actionView});
        ViewUtils.showViews(loadingContainer);
    }
    
    @Override
    public void showActionState(int iconRes, String buttonText, View.OnClickListener clickListener) {
        loadingView.hideLoading();
        
        actionIcon.setImageResource(iconRes);
        actionText.setText(buttonText);
        actionView.setOnClickListener(clickListener);
        
        ViewUtils.hideViews(new View[]{loadingContainer, contentView});
        ViewUtils.showViews(actionView, actionIcon);
    }

    @Override
    public void showRetryState(int iconRes, String errorText, View.OnClickListener clickListener) {
        loadingView.hideLoading();
        
        actionIcon.setImageResource(iconRes);
        actionText.setText(errorText);
        actionView.setOnClickListener(clickListener);
        
        ViewUtils.hideViews(new View[]{loadingContainer, contentView});
        ViewUtils.showViews(actionView, actionIcon);
    }

}
