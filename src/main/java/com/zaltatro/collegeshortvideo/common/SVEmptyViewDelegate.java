/*
 * Holds the empty-state panel found in a root view. attachView looks up the container, icon, title
 * and button and starts with the panel hidden, and the setters then fill or toggle it. attachView
 * must run first, since the setters use the looked-up views without a null check.
 */
package com.zaltatro.collegeshortvideo.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;

public class SVEmptyViewDelegate extends BasePresenter {
    private View container;
    private ImageView iconView;
    private TextView titleView;
    private TextView buttonView;

    public SVEmptyViewDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        container = root.findViewById(R.id.qq);
        iconView = (ImageView) root.findViewById(R.id.qr);
        titleView = (TextView) root.findViewById(R.id.qs);
        buttonView = (TextView) root.findViewById(R.id.k);
        setContainerVisible(false);
    }

    public void setContainerVisible(boolean isVisible) {
        container.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Ids of zero or less are ignored and the current image stays; setTitleRes follows the same
     * rule.
     */
    public void setIconRes(int res) {
        if (res > 0) {
            iconView.setImageResource(res);
        }
    }

    public void setTitleRes(int res) {
        if (res > 0) {
            titleView.setText(res);
        }
    }

    public void setTitle(CharSequence res) {
        titleView.setText(res);
    }


    public void setButtonVisible(boolean isVisible) {
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public View getContainerView() {
        return container;
    }
}
