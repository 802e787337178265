/*
 * Lists the entries of one match in a two-column paged grid and lets the user open them in the
 * player, visit the author or vote. The match comes from the PkItemState service of the host
 * activity's facade; OpusPage loads each page through VideoListRequest for that match and a
 * school, then replaces or appends to PkOpusAdapter depending on refreshPending. A UserEvent of
 * type 8 switches the school and reloads, and facade event 5 resizes the two content areas. Voting
 * goes through ActivityVideoEnrollRequest and updates the tapped row in place.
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
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.pkdetail.adapter.PkOpusAdapter;
import com.zaltatro.collegeshortvideo.module.pkdetail.state.PkItemState;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityVideoEnrollRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.VideoListRequest;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.decoration.TwoColumnSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKDetailOpusListFragment extends PKDetailSubListFragment implements View.OnClickListener {

    /**
     * Taken from the host activity in initFacade; the vote callbacks also use it for their
     * context.
     */
    private Facade facade;

    /**
     * Registered with the facade so that event 5 reaches resizeRefreshViews.
     */
    private ResizeEventListener facadeListener;


    private View contentTop;
    private View contentBottom;
    private StatusViewHolder emptyView;
    PkItemState pkModel;
    /**
     * School filter for the video list. When it is empty, OpusPage.loadData copies the match's own
     * school into it, and a UserEvent of type 8 overwrites it.
     */
    private String school;

    private OpusPage page;


    @Override
    protected int getLayoutId() {
        return R.layout.po;
    }

    @Override
    protected String getPageName() {
        return "作品";
    }

    @Override
    protected void initViews(View parent, Bundle savedInstanceState) {
        contentTop = parent.findViewById(R.id.qq);
        contentBottom = parent.findViewById(R.id.y9);
        page = new OpusPage(getActivity());
        page.setNormalViewId(R.id.ac);
        // Pull to refresh is off; reloads come from the placeholder, from UserEvent and from
        // loadData.
        page.setPullToRefreshEnabled(false);
        page.onViewEvent(parent);
        page.getStatusView().setEmptyIconRes(R.drawable.acx);
        // This first placeholder listener reloads without a network check; bindRetry and
        // showEmptyState later replace it with listeners that check first.
        page.getStatusView().setPlaceholderClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyActivityLoading();
                page.refresh(true);
            }
        });

        emptyView = page.getStatusView();

        // Two columns with a spacing of 10; fixed size is set because changes in the items do not
        // change the RecyclerView's own size.
        layoutManager = new FixGridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) parent.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TwoColumnSpacingDecoration(10));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new PkOpusAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new PkOpusAdapter.OpusClickListener() {

            @Override
            public void onItemClick(OpusInfo opus_entity, int position) {
                BiController.getInstance().trackSync(
                        new ItemStatEvent(getActivity(), TrackEvent.event13477).setFromOrigin("作品"));

                Bundle args = new Bundle();
                args.putInt("key.from", 129);
                // The index is looked up in the adapter's current list, and the player gets that
                // whole list together with the current page number and source 129.
                args.putInt("key.position", adapter.getDataList().indexOf(opus_entity));
                args.putInt("key.page.index", page.getCurrentPage());
                args.putString("key.player.activity.fo", "比赛-作品");
                AppNavigator.openPlayer(mActivity, args, adapter.getDataList());


            }

            @Override
            public void onAvatarClick(OpusInfo info) {
                // Only a positive user id opens the profile; anything else shows a toast.
                if (info != null && info.user_id > 0) {
                    AppNavigator.openMineHome(getContext(), info.user_id, "比赛详情页/最新");
                } else {
                    ToastUtils.makeToast(FxApplication.appContext, "获取用户信息失败");
                }
            }

            @Override
            public void onVoteClick(final OpusInfo entity, final int pos) {
                BiController.getInstance().dispatch(TrackEvent.event13989);
                ActivityVideoEnrollRequest protocolEnroll = new ActivityVideoEnrollRequest(facade.getActivity());
                PKItemEntity item = pkModel.getEntity();
                // Nothing is sent when the state has no match entity; otherwise the match id and
                // the entry id go to the enroll request.
                if (item != null) {

                    protocolEnroll.enrollActivityVideo(item.getActivity_id(), entity.getId(), new HttpProtocol.RawStringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            // The local count is raised by one without reading it back from the
                            // server; the reply's data field is stored as the user's remaining
                            // votes, and optInt gives 0 when it is missing.
                            entity.setVotes(entity.getVotes() + 1);
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                UserSession.setVoteCounts(jsonResult.optInt("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only a row still on screen gets its text updated; otherwise the
                            // holder is null and only the entity changes.
                            PkOpusAdapter.OpusViewHolder holder = (PkOpusAdapter.OpusViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);

                            if (holder != null) {
                                holder.votesText.setText(entity.getVotes() + "票");
                            }
                            ToastUtils.makeToastWithDuration(getActivity(), "投票成功," + "该活动您还剩" + UserSession.getVoteCounts() + "票", 500);

                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils.makeToastWithDuration(facade.getActivity(), "网络繁忙", 500);
                        }

                        @Override
                        public void onFail(Integer errCode, String errMsg) {
                            // Error codes map to fixed messages: 55002 means not started, 55003
                            // and 55015 both mean ended, and 55006 means no votes left today. A
                            // null code shows the server message or a default; any other code
                            // shows the server message, or the code with a default, so 40001 with
                            // an empty message gives "40001 投票失败".
                            if (errCode == null) {
                                ToastUtils.makeToastWithDuration(getActivity(), !TextUtils.isEmpty(errMsg) ? errMsg : "投票失败", 500);
                            } else if (errCode == 55002) {
                                ToastUtils.makeToastWithDuration(getActivity(), "比赛未开始，无法投票", 500);
                            } else if (errCode == 55003) {
                                ToastUtils.makeToastWithDuration(getActivity(), "比赛已结束，无法投票", 500);
                            } else if (errCode == 55015) {
                                ToastUtils.makeToastWithDuration(getActivity(), "比赛已结束，无法投票", 500);
                            } else if (errCode == 55006) {
                                ToastUtils.makeToastWithDuration(getActivity(), "今日没有剩余票数，请明日再投", 500);
                                // The extra dialog appears only when the match id is 10.
                                if (pkModel.getEntity().getActivity_id() == 10) { // 投票返回无票时提示
                                    showVoteLimitDialog(getActivity());
                                }

                            } else if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtils.makeToastWithDuration(getActivity(), errMsg, 500);
                            } else {
                                ToastUtils.makeToastWithDuration(getActivity(), errCode + " 投票失败", 500);
                            }

                        }
                    });
                }

            }

        });

        // The adapter is switched to opus mode before any data arrives.
        showLoading();

    }

    /**
     * Replaces the placeholder listener with one that shows a toast instead of reloading while
     * there is no network; it runs after each network error and each load failure.
     */
    private void bindRetry() {
        emptyView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网络判断
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    com.zaltatro.fanxing.core.common.utils.ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    notifyActivityLoading();
                    page.refresh(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void loadData() {
        // Uses page.refresh(true), the same call the retry listeners make.
        page.refresh(true);
    }

    @Override
    public AbsPageDelegate getPageLoader() {
        return page;
    }


    @Override
    protected void initFacade() {
        // The context must be a FacadeHost or the cast throws; pkModel is fetched here, and
        // OpusPage.loadData reads its entity, so this has to run before a page loads.
        FacadeHost holder = (FacadeHost) getContext();
        facade = holder.getFacade();
        pkModel = facade.getService(PkItemState.class);
        // 注册事件处理
        facadeListener = new ResizeEventListener(facade);
        facade.addPresenter(facadeListener);

    }


    /**
     * Both areas get the real screen height minus the button height; a screen height of 1920 and a
     * button height of 150 give both views a height of 1770.
     */
    private void resizeRefreshViews(int buttonHeight) {
        FxLogger.debug("PKRank", "setupRefreshView   h: " + buttonHeight);
        ViewGroup.LayoutParams params = contentTop.getLayoutParams();
        params.height = AndroidUtils.getRealScreenHeight(mActivity) - buttonHeight;
        contentTop.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = contentBottom.getLayoutParams();
        params1.height = AndroidUtils.getRealScreenHeight(mActivity) - buttonHeight;
        contentBottom.setLayoutParams(params1);


    }

    /**
     * Type 8 carries a new school: the list is cleared at once, refreshPending makes the next
     * result replace the adapter data, and resetting loadStarted lets loadIfReady start a new
     * load. A null or empty school falls back to the match's school in loadData.
     */
    public void onEventMainThread(UserEvent event) {
        if (event.type == 8) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            school = event.school;
            refreshPending = true;
            loadStarted = false;
            loadIfReady();
        }

    }


    private void showLoading() {
        adapter.setOpusMode(true);
    }


    /**
     * Sets the empty text and icon, blanks the button text and installs a placeholder listener
     * that checks the network before reloading; the button listener is cleared.
     */
    private void showEmptyState() {
        emptyView.setEmptyText("暂无参赛作品，快来一试身手吧！");
        emptyView.setEmptyIconRes(R.drawable.a_8);
        emptyView.setButtonText("");
        emptyView.setPlaceholderClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //网络判断
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    com.zaltatro.shortvideo.common.util.ToastUtils.makeToast(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    notifyActivityLoading();
                    page.refresh(true);
                }
            }
        });
        emptyView.setButtonClickListener((View.OnClickListener) null);
    }

    interface OpusListHost extends Presenter {


    }

    /**
     * Presenter added to the facade that reacts only to event 5, taking the button height from
     * extra_key_int.
     */
    class ResizeEventListener extends FacadePresenter implements OpusListHost {

        public ResizeEventListener(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int event, Bundle data) {
            switch (event) {
                case 5:
                    int buttonHeight = data.getInt("extra_key_int");
                    resizeRefreshViews(buttonHeight);
                    break;
                default:
                    break;
            }
        }
    }


    private class OpusPage extends com.zaltatro.fanxing.core.common.list.AbsPageDelegate {


        public OpusPage(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void loadData(PageItem page) {


            // Without a match entity the page finishes loading and no request is sent.
            PKItemEntity pkItem = pkModel.getEntity();
            if (pkItem == null) {
                finishLoading();
            } else {
                if (TextUtils.isEmpty(school)) { // 未指定学校时使用比赛所属学校

                    // The fallback is written into the field, so later pages and reloads keep
                    // using it until a UserEvent changes it.
                    school = pkItem.school;
                }
                // The refresh flag, page number and page size all come from the delegate's
                // PageItem.
                PagedProtocolRequest protocol = new VideoListRequest(true, getActivity(), pkItem.getActivity_id(), "", school);
                protocol.request2(page.isRefresh(), page.getPage(), page.getPageSize(), new HttpProtocol.JsonArrayCallback() {

                    @Override
                    public void onNetworkError() {
                        // A network error shows the no-network state and installs the checked
                        // retry listener.
                        startLoadMoreRotation();
                    }

                    @Override
                    public void onFail(Integer errCode, String errMsg) {
                        handleFailure(errCode, errMsg, isFromCache(), page);

                    }

                    @Override
                    public void onEmpty() {
                        // An empty reply counts as zero items; the empty-state text is set only
                        // for page 1.
                        onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                        if (page.getPage() == 1) {
                            showEmptyState();
                        }

                    }

                    @Override
                    public void onArray(JSONArray jsonArray) {
                        List<OpusInfo> dataList = OpusInfoParser.parseOpusArray(jsonArray);
                        // A null parse becomes an empty list so that onLoadingSuccess below
                        // receives 0.
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        if (dataList != null && dataList.size() > 0) {
                            for (int i = 0; i < dataList.size(); i++) {
                                OpusInfo info = dataList.get(i);
                                //写入活动信息等
                                info.setPkActivity(pkItem.getActivity_name());
                                // Each entry is tagged with the match name and id before it
                                // reaches the adapter and, through it, the player.
                                info.setPkActivityId(pkItem.getActivity_id());
                                // 指定学校时清空学校名
                                info.college_name = !TextUtils.isEmpty(pkModel.getEntity().school) ? "" : info.college_name;
                            }
                        }
                        applyOpusList(dataList);
                        onLoadingSuccess(dataList.size(), isFromCache(), getLastUpdateTime());
                    }
                });
            }
        }

        /**
         * While refreshPending is set, the list replaces the adapter data and the flag is cleared,
         * so only one result counts as a refresh; otherwise the list goes through
         * removeDuplicateExcluding with the current items and what is left is appended.
         */
        public void applyOpusList(List<OpusInfo> list) {
            if (refreshPending) {
                refreshPending = false;
                adapter.setData(list);
            } else {
                // 去重
                List<OpusInfo> handledlist = AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), list);

                adapter.addData(handledlist);
            }
        }

        /**
         * Does nothing once the activity is gone; otherwise the pending refresh is dropped, so the
         * next result is appended.
         */
        private void startLoadMoreRotation() {
            if (!isActivityGone()) {
                refreshPending = false;
                this.onNoNetwork();
                bindRetry();
            }
        }

        /**
         * The server message is shown only when both a code and a non-empty message are present;
         * otherwise the default string is used. It also clears refreshPending and installs the
         * checked retry listener.
         */
        private void handleFailure(Integer errCode, String errMsg, boolean isCache, PageItem pageItem) {
            if (!isActivityGone()) {
                refreshPending = false;
                if (errCode != null && !TextUtils.isEmpty(errMsg)) {
                    getStatusView().setErrorText(errMsg);
                } else {
                    getStatusView().setErrorText(getActivity().getString(R.string.fv));
                }
                this.onLoadError(isCache, errCode, errMsg);
                bindRetry();
            }
        }

        @Override
        protected void reloadFirstPage() {
            // Set before super so that the reloaded first page replaces the list instead of being
            // appended.
            refreshPending = true;
            super.reloadFirstPage();
        }

        @Override
        protected boolean isDataEmpty() {
            // A missing adapter counts as empty.
            return adapter == null || adapter.getDataList().isEmpty();
        }

        @Override
        protected void showEmptyState() {
            // The fragment's texts and listeners are applied first, then the delegate shows its
            // empty state.
            PKDetailOpusListFragment.this.showEmptyState();
            super.showEmptyState();
            // Done after super.showEmptyState() so the placeholder ends up non-clickable.
            if (getStatusView().getPlaceholderView() != null) {
                getStatusView().getPlaceholderView().setClickable(false);
            }
        }



    }
}
