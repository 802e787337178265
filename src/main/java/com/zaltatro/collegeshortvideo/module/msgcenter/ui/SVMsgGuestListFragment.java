/*
 * Shows the list of users who visited the current user. The base list fragment supplies the
 * recycler, title, loading and empty views, while GuestListPresenter loads pages and calls back
 * into showItems, showError and showEmptyState. On view creation the base scroll listener is
 * swapped for one that loads the next page when the list stops at its bottom, and the first page
 * is requested only when the network is up. A non-empty first page clears the stored new-guest
 * flag and content for this account and posts a new unread count to the message badge.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.module.msgcenter.adapter.GuestListAdapter;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVGuestUser;
import com.zaltatro.collegeshortvideo.module.msgcenter.presenter.GuestListPresenter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

import java.util.List;

public class SVMsgGuestListFragment extends SVBaseListFragment<SVGuestUser> {

    /**
     * Used as the empty-list title in both the empty state and non-network errors.
     */
    private final String emptyText = "您还没有任何访客哦！";
    private final String networkErrorText = "未找到可用的网络连接";
    private GuestListAdapter guestAdapter;

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearPagerLayoutManager(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setTopBarBackground(R.color.s7);
        if (isEnableEmptyDelegate()) {
            getEmptyDelegate().setTitle(emptyText);
            getEmptyDelegate().setIconRes(R.drawable.aav);
        }
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitle("访客");
        }
        // Replaces the base helper's scroll listener with scrollListener below, so paging is
        // started only from this class.
        recyclerView.removeOnScrollListener(presenterHelper);
        recyclerView.addOnScrollListener(scrollListener);
        reportEmptyState();
    }

    /**
     * Starts a first-page load with the loading view when a network is available, and otherwise
     * shows the network error with code 100000. The empty and error views also call it on tap to
     * retry.
     */
    private void reportEmptyState() {
        if (NetworkUtils.isNetworkAvailable(FxApplication.appContext)) {
            getLoadingDelegate().setLoading(true);
            presenter.loadData(true);
        } else {
            showError(true, 100000, networkErrorText);
        }
    }

    @Override
    public ViewHolderAdapter<SVGuestUser, BaseRecyclerAdapter.BaseViewHolder<SVGuestUser>> createAdapter() {
        // Created once and reused, because showItems and showError read guestAdapter directly.
        if (guestAdapter == null) {
            guestAdapter = new GuestListAdapter();
            guestAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    SVGuestUser guestUser = guestAdapter.getItem(position);
                    // Rows whose user id is 0 or less open nothing and are only logged in debug
                    // builds.
                    if (guestUser != null && guestUser.userid > 0) {
                        BiController.getInstance().dispatch(TrackEvent.GUEST_LIST_ITEM_CLICK);
                        AppNavigator.openMineHome(getActivity(), guestUser.userid, "访客");
                    } else {
                        if (DebugLog.debug) {
                            DebugLog.infoTag("SVMsgGuestListFragment", "onItemClick: 数据异常");
                        }
                    }
                }
            });
        }
        return guestAdapter;
    }

    @Override
    protected LikeMeContract.PresenterContract createPresenter() {
        return new GuestListPresenter(this, getArguments());
    }

    @Override
    protected int getEmptyType() {
        return 0;
    }

    @Override
    public void showError(boolean isShowErrorView, int errorCode, String errorMessage) {
        // Only shows an error while the list is empty, so a failed later page keeps the items
        // already on screen. An empty message falls back to the network error text.
        if (guestAdapter == null || guestAdapter.getItemCount() <= 0) {
            super.showError(isShowErrorView, errorCode, TextUtils.isEmpty(errorMessage) ? networkErrorText : errorMessage);
            // 空状态
            if (isEnableEmptyDelegate() && isShowErrorView) {
                // 100000 is the code reportEmptyState uses for no network. It gets its own title
                // and icon, and a tap on the container retries.
                if (errorCode == 100000) {
                    getEmptyDelegate().setTitleRes(R.string.fw);
                    getEmptyDelegate().setIconRes(R.drawable.a_r);
                    getEmptyDelegate().getContainerView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEmptyState();
                        }
                    });
                    getEmptyDelegate().setButtonVisible(false);
                } else {
                    getEmptyDelegate().setTitle(emptyText);
                    getEmptyDelegate().setButtonVisible(false);
                }
            }
        }
    }

    @Override
    public void showItems(boolean firstPage, List list) {
        super.showItems(firstPage, list);
        // Once the presenter has no more pages, a placeholder row is added after the items, but
        // only if there are items.
        if (!presenter.hasMore() && guestAdapter.getItemCount() > 0) {
            guestAdapter.addPlaceholder();
        }
        if (firstPage) {
            // Only the first page decides between the empty state and marking guests as read, so
            // later pages never clear the flags.
            if (list == null || list.size() == 0) {
                showEmptyState(true);
            } else {
                markGuestsRead();
            }
        }
    }

    private void markGuestsRead() {
        // Keys end with the session's id, so each account keeps its own new-guest flag and preview
        // text.
        PrefsStore.putBool("HAS_NEW_GUEST" + UserSession.getKugouId(), false);
        PrefsStore.putString("NEW_GUEST_CONTENT" + UserSession.getKugouId(), "");
        MsgBadgeManager.getInstance().postUnreadCount();
    }

    @Override
    public void showEmptyState(boolean show) {
        super.showEmptyState(show);
        // 空状态
        if (isEnableEmptyDelegate()) {
            getEmptyDelegate().setIconRes(R.drawable.aav);
            // The retry button shows only when the presenter reports a failed load. Either way, a
            // tap on the container calls reportEmptyState.
            if (presenter != null && presenter.isLoadFailed()) {
                getEmptyDelegate().setTitle(emptyText);
                getEmptyDelegate().setButtonVisible(true);
            } else {
                getEmptyDelegate().setTitle(emptyText);
                getEmptyDelegate().setButtonVisible(false);
            }
            getEmptyDelegate().getContainerView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportEmptyState();
                }
            });
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Loads the next page only when scrolling has stopped, the list can't scroll
                // further down and the presenter has more pages.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && presenter != null && presenter.hasMore()) {
                    presenter.loadData(false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    protected String getPageName() {
        return "访客列表";
    }
}
