/*
 * Turns the weekly rank list into a monthly one by overriding four of its hooks. rankPeriod
 * switches between 1 and 4, the toggle button and empty-list texts follow the current value, and a
 * reset puts both the period and the adapter back into month mode.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;

public class BGRankMonthlyListFragment extends BGRankWeeklyListFragment {

    // rankPeriod: 1 为本月榜单，4 为上月榜单
    @Override
    protected void togglePeriod() {
        // Only the switch from 1 to 4 sends the tracking event. Switching back to 1 sends nothing.
        if (rankPeriod == 1) {
            rankPeriod = 4;
            BiController.getInstance().dispatch(TrackEvent.event14006);
        } else {
            rankPeriod = 1;
        }
    }

    @Override
    protected void updateToggleText() {
        if (toggleView != null) {
            if (rankPeriod == 1) {
                toggleView.setText("查看上月榜单");
            } else {
                toggleView.setText("查看本月榜单");
            }
        }
    }

    @Override
    public void showEmptyState() {
        // The parent's empty-state work runs first, and the text set here is applied after it.
        super.showEmptyState();
        emptyView.setEmptyText(rankPeriod == 1 ? "本月暂无入围作品" : "上月暂无入围作品");
    }

    @Override
    public void resetRankPeriod() {
        rankPeriod = 1;
        adapter.setMonthMode(true);
        adapter.setWeekMode(false);
    }
}
