/*
 * Shows the tab bar overlay. onViewEvent finds the acy root, pads it for the status bar, hides the
 * avt view, sets two tab titles and wires the back button. A tab tap is sent as event 1506 and
 * returns through AudioTabPresenter as selectTab, and the header height is reported once as event
 * 1512 after layout. The views are null before onViewEvent, and the listener must be bound before
 * the back button is tapped.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

public class TabView implements View.OnClickListener, AudioCollectionContracts.AudioTabsPresenter {

    private AudioCollectionContracts.AudioTabsListener presenter;

    private View rootView;

    private View hideView, backButton;

    private SwipeTabView tabView;

    private Context context;

    private Facade facade;

    public TabView(Context context, Facade facade) {
        this.context = context;
        this.facade = facade;
    }

    @Override
    public void selectTab(int position) {
        tabView.setCurrentItem(position);
        // Calls onPageScrolled with a zero offset, the same way the tab listener does, so the
        // indicator lines up with the chosen position.
        tabView.onPageScrolled(position, 0, 0);
    }

    @Override
    public void setRootVisibility(int visible) {
        // AudioTabPresenter calls this on event 1503, and it needs onViewEvent to have set
        // rootView.
        rootView.setVisibility(visible);
    }

    @Override
    public void bindPresenter(AudioCollectionContracts.AudioTabsListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewEvent(View contentView) {
        rootView = contentView.findViewById(R.id.acy);
        StatusBarUtils.setStatusBarPadding(facade.getActivity(), rootView.findViewById(R.id.avq));
        backButton = rootView.findViewById(R.id.ly);
        hideView = rootView.findViewById(R.id.avt);
        // Here the avt view is hidden. In AudioPlayView's layout the view with the same id is
        // clickable and leads to pausePlayer.
        hideView.setVisibility(View.GONE);

        tabView = rootView.findViewById(R.id.aj);
        tabView.setTitleColor(R.drawable.kd);
        tabView.setTabArrays(R.string.v0, R.string.v1);
        // A tap moves the indicator and then sends event 1506 with the index. AudioTabPresenter
        // receives it and calls selectTab back on this view.
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                tabView.onPageScrolled(position, 0, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", position);
                facade.dispatchEvent(1506, bundle);

            }
        });
        backButton.setOnClickListener(this);

        final View headRootView = contentView.findViewById(R.id.ah);
        // Sends the first non-zero measured height of R.id.ah as event 1512 and then removes
        // itself. AudioPlayView registers the same kind of listener on R.id.ah in its content
        // view.
        headRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = headRootView.getMeasuredHeight();
                if (height > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", height);
                    facade.dispatchEvent(1512, bundle);
                    headRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // ly is the only clickable view wired here, and it forwards to the listener's
        // finishActivity.
        switch (view.getId()) {
            case R.id.ly:
                presenter.finishActivity();
                break;
        }
    }
}
