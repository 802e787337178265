/*
 * Shows a contest's ranked works as a two-column paged grid, from which the user can open the
 * player, open a creator's home page, or cast a vote. The inner RankPageLoader requests each page
 * using the activity from the shared PkItemState and the current school name. It then replaces or
 * appends the adapter data depending on the refreshPending flag inherited from the base class.
 * Facade events resize the top and bottom panels or force a reload of page one, and a
 * school-change UserEvent clears the list and reruns the lazy load. A missing contest, a network
 * error or a failed request each rebind a placeholder retry that checks the network before
 * refreshing.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.pkdetail.adapter.PkOpusAdapter;
import com.zaltatro.collegeshortvideo.module.pkdetail.state.PkItemState;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityVideoEnrollRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.VideoListRequest;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.fanxing.shortvideo.decoration.TwoColumnSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 榜单列表
 */

public class PKDetailRankListFragment extends PKDetailSubListFragment implements View.OnClickListener {


    private View topPanel;
    private View bottomPanel;
    /**
     * Drives paging and the status view; created in initViews and handed to the base class through
     * getPageLoader.
     */
    private RankPageLoader pageLoader;
    private StatusViewHolder emptyStateView;
    private boolean loadPending = false;
    /**
     * Sent unchanged as the ranking filter of every list request; this class never assigns it
     * another value.
     */
    private String rankFilter = "";
    /**
     * Empty until a school-change event sets it or the first load copies the activity's school;
     * once set, later loads keep it instead of the activity's school.
     */
    private String schoolName = "";
    /**
     * Shared contest state from the facade; it supplies the activity entity for loads and votes,
     * and the message-center flag checked in loadData.
     */
    PkItemState pkModel;
    private String extraParam = "";
    private RankEventHandler eventHandler;
    private Facade facade;

    @Override
    protected int getLayoutId() {
        return R.layout.po;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        topPanel = rootView.findViewById(R.id.qq);
        bottomPanel = rootView.findViewById(R.id.y9);
        // The loader must exist before the click listeners and adapter below, which read its
        // status view and current page.
        pageLoader = new RankPageLoader(getActivity());
        pageLoader.setNormalViewId(R.id.ac);
        // The next page is requested by the shared scroll listener added below, which calls
        // loadPage itself.
        pageLoader.onViewEvent(rootView);
        pageLoader.getStatusView().setEmptyIconRes(R.drawable.acx);
        // This first retry refreshes without checking the network; bindEmptyRetry and
        // showEmptyView later swap in listeners that do check.
        pageLoader.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PKDetailRankListFragment.this.notifyActivityLoading();
                pageLoader.refresh(true);
            }
        });

        // Kept so the empty and retry helpers can reconfigure the same status view the loader
        // displays.
        emptyStateView = pageLoader.getStatusView();

        // The inherited scroll listener reads this layout manager's item count and last visible
        // position to decide when to load more.
        layoutManager = new FixGridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new TwoColumnSpacingDecoration(10));
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new PkOpusAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new PkOpusAdapter.OpusClickListener() {
            @Override
            public void onItemClick(final OpusInfo entity, int pos) {
                BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.PK_RANK_OPUS_CLICK)
                .setFromOrigin("排行"));
                Bundle args = new Bundle();
                args.putInt("key.from", 129);
                // The position is looked up again from the adapter list rather than taken from
                // pos, and is passed to the player with the loader's current page and the whole
                // list.
                args.putInt("key.position", adapter.getDataList().indexOf(entity));
                args.putInt("key.page.index", pageLoader.getCurrentPage());
                args.putString("key.player.activity.fo", "比赛-榜单");

                AppNavigator.openPlayer(mActivity, args, adapter.getDataList());
            }

            @Override
            public void onAvatarClick(OpusInfo entity) {

                // An id of zero or less is treated like a missing entity and only produces a
                // failure toast.
                if (entity != null && entity.user_id > 0) {
                    AppNavigator.openMineHome(getContext(), entity.user_id, "比赛详情页/最热");
                } else {
                    ToastUtils.makeText(FxApplication.appContext, "获取用户信息失败");
                }
            }

            @Override
            public void onVoteClick(final OpusInfo entity, final int pos) {
                BiController.getInstance().dispatch(TrackEvent.PK_VOTE_CLICK);
                // facade is set in initFacade, which the base onCreateView runs before initViews,
                // so it is available when a vote is clicked.
                ActivityVideoEnrollRequest voteProtocol = new ActivityVideoEnrollRequest(facade.getActivity());
                PKItemEntity pkItemEntity = pkModel.getEntity();
                // Without a loaded contest entity no request is sent, and the click has no effect
                // apart from the analytics event.
                if (pkItemEntity != null) {
                    voteProtocol.enrollActivityVideo(pkItemEntity.getActivity_id(), entity.getId(), new HttpProtocol.RawStringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The vote count is raised locally by one instead of being reloaded;
                            // the response's data field only updates the remaining votes kept in
                            // UserSession.
                            entity.setVotes(entity.getVotes() + 1);
                            // A response that is not valid JSON is logged and skipped, so the cell
                            // and the toast still update, with the previously stored remaining
                            // count.
                            try {
                                UserSession.setVoteCounts(new JSONObject(response).optInt("data"));
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            // Only a row still bound at pos is patched directly; otherwise only
                            // the entity holds the new count.
                            PkOpusAdapter.OpusViewHolder holder = (PkOpusAdapter.OpusViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                            if (holder != null) {
                                holder.votesText.setText(entity.getVotes() + "票");
                            }
                            ToastUtils.makeToast(getActivity(), "投票成功,该活动您还剩" + UserSession.getVoteCounts() + "票", 500);
                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils.makeToast(facade.getActivity(), "网络繁忙", 500);
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMsg) {
                            // Each listed code gets a fixed message. Any other code shows the
                            // server message, or the code itself when the message is empty: for
                            // example, code 500 with no text shows 500 followed by the failure
                            // text.
                            if (errorCode == 55002) {
                                ToastUtils.makeToast(getActivity(), "比赛未开始，无法投票", 500);
                            } else if (errorCode == 55003) {
                                ToastUtils.makeToast(getActivity(), "比赛已结束，无法投票", 500);
                            } else if (errorCode == 55015) {
                                ToastUtils.makeToast(getActivity(), "比赛已结束，无法投票", 500);
                            } else if (errorCode == 55006) {
                                ToastUtils.makeToast(getActivity(), "今日没有剩余票数，请明日再投", 500);
                                // Only when the activity id is 10 does this code also open the
                                // base class's vote-limit dialog.
                                if (pkModel.getEntity().getActivity_id() == 10) {
                                    showVoteLimitDialog(getActivity());
                                }
                            } else {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.makeToast(getActivity(), errorMsg, 500);
                                } else {
                                    ToastUtils.makeToast(getActivity(), errorCode + " 投票失败", 500);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Handles the user event delivered on the main thread, and acts only on type 8, taking the new
     * school from the event. Clearing the list, setting refreshPending and resetting loadStarted
     * make loadIfReady run loadData again, so the first result replaces the list rather than being
     * appended.
     */
    public void onEventMainThread(final UserEvent o) {
        if (o.type == 8) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            schoolName = o.school;
            refreshPending = true;
            loadStarted = false;
            loadIfReady();
        }
    }

    @Override
    protected void initFacade() {
        // The hosting context must implement FacadeHost; otherwise this cast throws
        // ClassCastException.
        FacadeHost facadeHost = (FacadeHost) getContext();
        facade = facadeHost.getFacade();
        pkModel = facade.getService(PkItemState.class);
        eventHandler = new RankEventHandler(facade);
        // Registering the handler lets facade events 5 and 13 reach this fragment.
        facade.addPresenter(eventHandler);
    }

    @Override
    protected String getPageName() {
        return "榜单";
    }

    @Override
    protected void loadData() {
        // Runs once per loadStarted cycle via loadIfReady. When the contest was opened from the
        // message center no first page is requested here, so a cleared list stays empty.
        if (!pkModel.isFromMsgCenter())
            pageLoader.refresh(true);
    }

    /**
     * Sets both panels to the real screen height minus h; for example, a screen height of 1920
     * with h of 600 gives each panel 1320.
     */
    private void setupRefreshView(int h) {
        FxLogger.debug("PKRank", "setupRefreshView   h: " + h);
        ViewGroup.LayoutParams layoutParams = topPanel.getLayoutParams();
        layoutParams.height = AndroidUtils.getRealScreenHeight(mActivity) - h;
        topPanel.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = bottomPanel.getLayoutParams();
        layoutParams1.height = AndroidUtils.getRealScreenHeight(mActivity) - h;
        bottomPanel.setLayoutParams(layoutParams1);
    }

    /**
     * Used for an empty first page: sets the empty text and icon, clears the button text and
     * listener, and installs a retry that toasts instead of refreshing when there is no network.
     */
    private void showEmptyView() {
        emptyStateView.setEmptyText("暂无参赛作品，快来一试身手吧！");
        emptyStateView.setEmptyIconRes(R.drawable.a_8);
        emptyStateView.setButtonText("");
        emptyStateView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    PKDetailRankListFragment.this.notifyActivityLoading();
                    pageLoader.refresh(true);
                }
            }
        });
        emptyStateView.setButtonClickListener(null);
    }

    /**
     * Rebinds only the placeholder retry and leaves the text and icon as the loader set them;
     * called after a missing entity, a network error or a request failure.
     */
    private void bindEmptyRetry() {
        emptyStateView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    PKDetailRankListFragment.this.notifyActivityLoading();
                    pageLoader.refresh(true);
                }
            }
        });
    }

    @Override
    public AbsPageDelegate getPageLoader() {
        return pageLoader;
    }

    /**
     * Has no members; it only gives RankEventHandler the Presenter type.
     */
    interface RankEventListener extends Presenter {

    }

    /**
     * Receives facade events: 5 resizes the panels using the int under extra_key_int, and 13
     * reloads page one if the loader exists; other codes are ignored.
     */
    class RankEventHandler extends FacadePresenter implements RankEventListener {

        public RankEventHandler(Facade f) {
            super(f);
        }

        @Override
        public void dispatchEvent(int w, Bundle args) {
            switch (w) {
                case 5:
                    int h = args.getInt("extra_key_int");
                    setupRefreshView(h);
                    break;
                case 13:
                    if (pageLoader != null) {
                        pageLoader.refresh(true);
                    }
                    break;
            }
        }
    }

    /**
     * Paging delegate tied to this fragment's adapter and status view; each page request goes
     * through loadData(PageItem), and the callbacks report counts back through onLoadingSuccess or
     * onLoadError.
     */
    private class RankPageLoader extends AbsPageDelegate {

        public RankPageLoader(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void loadData(PageItem item) {
            // A missing contest entity ends the load with only a retry binding, without any
            // success or error report to the base loader.
            PKItemEntity entity = pkModel.getEntity();
            if (entity == null) {

                bindEmptyRetry();
                return;
            }
            // The activity's school is only a fallback, so a school picked through a UserEvent
            // survives later page loads.
            if (TextUtils.isEmpty(schoolName)) {
                schoolName = entity.school;
            }
            PagedProtocolRequest request = new VideoListRequest(false, getActivity(), entity.getActivity_id(), rankFilter, schoolName);
            request.request2(item.isRefresh(), item.getPage(), item.getPageSize(), new HttpProtocol.JsonArrayCallback() {
                // Network errors go to startLoadMoreRotation, which shows the no-network state.
                @Override
                public void onNetworkError() {
                    startLoadMoreRotation();
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    handleFailure(errorCode, errorMsg, isFromCache(), item);
                }

                @Override
                public void onEmpty() {
                    onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                    if (item.getPage() == 1) {
                        showEmptyState();
                    }
                }

                @Override
                public void onArray(JSONArray jsonArray) {
                    ArrayList<OpusInfo> verticalVideoInfo = (ArrayList<OpusInfo>) OpusInfoParser.parseOpusArray(jsonArray);
                    int dataSize = 0;
                    if (verticalVideoInfo != null && verticalVideoInfo.size() > 0) {
                        for (int i = 0; i < verticalVideoInfo.size(); i++) {
                            OpusInfo OpusInfo = verticalVideoInfo.get(i);
                            // Each work is tagged with the contest's name and id before display.
                            OpusInfo.setPkActivity(entity.getActivity_name());
                            OpusInfo.setPkActivityId(entity.getActivity_id());
                            // When the contest entity has a school, each work's college name is
                            // blanked; otherwise it is kept.
                            OpusInfo.college_name = !TextUtils.isEmpty(pkModel.getEntity().school) ? "" : OpusInfo.college_name;
                        }
                    }
                    // A null parse result becomes an empty list, so showOpusList and
                    // onLoadingSuccess still run, with a size of 0.
                    if (verticalVideoInfo == null) {
                        verticalVideoInfo = new ArrayList<OpusInfo>();
                    }
                    showOpusList(verticalVideoInfo);
                    dataSize = verticalVideoInfo.size();
                    onLoadingSuccess(dataSize, isFromCache(), getLastUpdateTime());
                }
            });
        }

        /**
         * refreshPending decides the merge. When set, the data replaces the list and the flag
         * clears. When unset, the new items go through AndroidUtils.removeDuplicateExcluding with
         * the current list, and the result is appended.
         */
        public void showOpusList(List<OpusInfo> dataList) {
            if (refreshPending) {
                refreshPending = false;
                adapter.setData(dataList);
            } else {
                List<OpusInfo> filtered = AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), dataList);
                adapter.addData(filtered);
            }
        }

        /**
         * Does nothing once the activity is gone; otherwise clears refreshPending, shows the
         * loader's no-network state and rebinds the retry.
         */
        private void startLoadMoreRotation() {
            if (!isActivityGone()) {
                refreshPending = false;
                onNoNetwork();
                bindEmptyRetry();
            }
        }

        /**
         * The server message is shown only when both a code and a non-empty message arrived;
         * otherwise R.string.fv is used. The error is then reported to the base loader and the
         * retry is rebound.
         */
        private void handleFailure(Integer errorCode, String errorMsg, boolean isFromCache, PageItem item) {
            if (!isActivityGone()) {
                refreshPending = false;
                if (errorCode != null && !TextUtils.isEmpty(errorMsg)) {
                    getStatusView().setErrorText(errorMsg);
                } else {
                    getStatusView().setErrorText(getActivity().getString(R.string.fv));
                }
                onLoadError(isFromCache, errorCode, errorMsg);
                bindEmptyRetry();
            }
        }

        /**
         * Marks the next result as a replacement before the base class reloads page one.
         */
        @Override
        protected void reloadFirstPage() {
            refreshPending = true;
            super.reloadFirstPage();
        }

        @Override
        protected boolean isDataEmpty() {
            // A null adapter counts as empty, so this check also answers before initViews has
            // created the adapter.
            return adapter == null || adapter.getDataList().isEmpty();
        }

        /**
         * Configures the empty text and retry first, lets the base class display the state, and
         * then marks the placeholder view not clickable, after showEmptyView has set its listener.
         */
        @Override
        protected void showEmptyState() {
            showEmptyView();
            super.showEmptyState();
            if (getStatusView().getPlaceholderView() != null) {
                getStatusView().getPlaceholderView().setClickable(false);
            }
        }

        @Override
        protected void showLoading() {
            super.showLoading();
        }
    }
}
