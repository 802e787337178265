/*
 * Groups the view and presenter interfaces of the player screen into pairs: views extend
 * ViewListener and get their layout through onViewEvent, while presenters extend Presenter.
 * PlayerPagerView is driven by PlayerPagePresenter, RefreshView by RefreshPresenter, and GuideView
 * works with a PagePresenter. Opus deletion and like queries are asynchronous, with results
 * delivered through HttpProtocol callbacks.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public interface PlayerContract {
    interface PlayerPagePresenter extends Presenter {

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        /**
         * The pager adapter in PlayerPagerViewImpl calls this only with a position inside the opus
         * list; for out-of-range positions it returns null without asking.
         */
        Fragment createPageFragment(int position);

        /**
         * Reached from the empty-state view's click handler, which calls it only when the network
         * is connected.
         */
        void onClickRefresh();
    }

    interface PlayerPagerView extends ViewListener {
        void onDataChanged();

        void showPage(int curItem);

        void onNetworkChanged(boolean isConnect);

        View getPagerView();

        void onPageListUpdated(int curItem);

        void setPageUserVisible(boolean isVisibleToUser);

        void showBackground();

        void setVisible(boolean show);

        void updatePageStatus(int status);
    }

    interface RefreshView extends ViewListener {
        void stopRefreshing();

        void setRefreshEnabled(boolean isEnable);
    }

    interface RefreshPresenter extends Presenter {
        /**
         * Called on each pull gesture; the refresh view stops its own spinner after one second
         * unless stopRefreshing comes sooner.
         */
        void onRefresh();
    }

    interface OpusDeletePresenter extends Presenter {
        void deleteOpus(String id, HttpProtocol.ResponseCallback callback);
    }

    interface GuideView extends ViewListener {
        /**
         * Takes effect once per inflated layout and only while the page presenter is not paused.
         */
        void showGuide();
    }

    /**
     * Declares no methods of its own; callers use only what Presenter provides, such as isPaused.
     */
    interface PagePresenter extends Presenter {

    }

    /**
     * Asks the server whether the user likes a video; the answer is the video's info array.
     */
    interface LikeQueryPresenter extends Presenter {
        void queryLike(String videoId, HttpProtocol.JsonArrayCallback callback);
    }
}
