/*
 * Connects a pull-to-refresh layout to a RefreshPresenter. Each pull calls onRefresh and schedules
 * the spinner to stop after one second. stopRefreshing cancels that scheduled stop and ends the
 * spinner at once, and setRefreshEnabled turns pulling on or off. All methods except onViewEvent
 * do nothing until onViewEvent has found the layout.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.widget.DkPullToRefreshLayout;

public class PullRefreshPresenter implements PlayerContract.RefreshView {
    private DkPullToRefreshLayout refreshLayout;
    private PlayerContract.RefreshPresenter refreshPresenter;

    public PullRefreshPresenter(PlayerContract.RefreshPresenter refreshPresenter) {
        this.refreshPresenter = refreshPresenter;
    }

    @Override
    public void onViewEvent(View view) {
        refreshLayout = (DkPullToRefreshLayout) view.findViewById(R.id.b1p);
        refreshLayout.setOnRefreshListener(new DkPullToRefreshLayout.RefreshListener() {

            @Override
            public void onRefresh() {
                refreshPresenter.onRefresh();
                // Ends the spinner after 1000 ms even if the presenter never reports back.
                refreshLayout.postDelayed(stopRefreshRunnable, 1000);
            }
        });
    }


    /**
     * Used by the scheduled runnable; unlike stopRefreshing it leaves other pending stops in
     * place.
     */
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void stopRefreshing() {
        if (refreshLayout != null) {
            // Removes every pending copy of the scheduled stop, so a later timer cannot end a
            // refresh that starts after this one.
            refreshLayout.removeCallbacks(stopRefreshRunnable);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setRefreshEnabled(boolean isEnable) {
        if (refreshLayout != null) {
            refreshLayout.setCanRefresh(isEnable);
        }
    }

    /**
     * Kept as one instance so that removeCallbacks in stopRefreshing can cancel exactly what
     * onRefresh posted.
     */
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            stopRefresh();
        }
    };

}
