/*
 * Controls pull-to-refresh on the player page. When the cached list is the recommend list it
 * removes itself from the facade on view creation; otherwise it binds a PullRefreshPresenter and
 * enables refresh only on the first item, checking again on event 103. A refresh request is
 * forwarded as facade event 2000, and any running refresh is stopped on pause and destroy.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerContract;
import com.zaltatro.collegeshortvideo.module.player.ui.PullRefreshPresenter;

public class PlayerControlPresenter extends FacadePresenter implements PlayerContract.RefreshPresenter {

    /**
     * Created in the field initializer with this presenter as its callback target, so it exists
     * before onViewEvent binds it to the view.
     */
    private PlayerContract.RefreshView controlView = new PullRefreshPresenter(this);

    public PlayerControlPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void onViewEvent(View view) {
        super.onViewEvent(view);
        PlayerCache cacheService = facade.getService(PlayerCache.class);
        if (cacheService.isRecommendList()) {
            // For the recommend list the control view is never bound and refresh stays untouched.
            facade.removePresenter(PlayerContract.RefreshPresenter.class);
        } else {
            controlView.onViewEvent(view);
            refreshControl();
        }

    }

    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {
        super.dispatchEvent(eventType, bundle);
        switch (eventType) {
            case 103:
                refreshControl();
                break;
        }
    }

    /**
     * 仅在第一个视频时允许下拉刷新。
     */
    private void refreshControl() {
        PlayerCache cacheService = facade.getService(PlayerCache.class);
        // For example index 0 enables the pull, index 3 disables it.
        controlView.setRefreshEnabled(cacheService.getCurrentIndex() == 0);
    }

    @Override
    public void onRefresh() {
        // Event 2000 is handled by PlayerPresenter, which checks the network before reloading the
        // list.
        facade.dispatchEvent(2000, null);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        controlView.stopRefreshing();
    }

    @Override
    public void onDestroy2() {
        // The refresh indicator is stopped before the base class teardown runs.
        controlView.stopRefreshing();
        super.onDestroy2();
    }
}
