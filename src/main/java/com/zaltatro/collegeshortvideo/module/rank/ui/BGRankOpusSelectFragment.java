/*
 * Shows the current user's published videos in a paged grid, lets the user mark exactly one, and
 * submits that work with the school and gender arguments through RankVoteProtocol. onCreate reads
 * the arguments, builds the adapter and registers a presenter with a FacadeHost context.
 * onViewCreated builds the views and creates OpusListPage, then asks it for the first page. Pages
 * are requested with the user id and the lastOpusId cursor, and each non-empty page is appended to
 * the adapter. The status view moves between an empty state, which reloads when the placeholder is
 * tapped, and a retry state, which reloads from its button after a network check. The publish
 * button is dimmed and disabled whenever the empty state is shown.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.rank.adapter.OpusSelectAdapter;
import com.zaltatro.collegeshortvideo.module.rank.c.RankVoteProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.opus.request.VideoListRequest;
import com.zaltatro.fanxing.shortvideo.decoration.GridTopSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 我的作品列表页面
 *
 */
public class BGRankOpusSelectFragment extends BaseFragment implements View.OnClickListener,
        OpusSelectAdapter.OpusSelectListener{
    /**
     * 预览视频
     */
    private RecyclerView recyclerView;
    /**
     * 预览视频的Layout
     */
    private FixGridLayoutManager layoutManager;
    /**
     * 我的作品页面
     */
    private OpusListPage opusPage;
    /**
     * 我的作品adapter
     */
    private OpusSelectAdapter adapter;
    private TextView publishButton;//发布按钮
    private OpusInfo selectedOpus;//所选作品
    /**
     * 分页偏移标记
     */
    private String lastOpusId = "";
    /**
     * Filled from the "extra_key_int" argument in onCreate.
     */
    private int sourceType = 0;
    /**
     * 上拉加载更多
     */
    private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The next page is requested only when scrolling has stopped, the list cannot scroll
            // further down and the page delegate reports another page. opusPage is null until
            // initViews runs, so the listener checks it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && opusPage != null && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                if (opusPage.hasNextPage()) {
                    opusPage.loadPage(true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Both values come from the arguments and are sent with the vote. In the success tracking
     * event, gender 1 picks the first label and any other value picks the second.
     */
    private int gender;
    private String school;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists. initViews attaches it to the
        // RecyclerView later.
        adapter = new OpusSelectAdapter(getContext());
        adapter.setItemSelectListener(this);
        if (getArguments() != null) {
            sourceType = getArguments().getInt("extra_key_int");
            school = getArguments().getString("extra_school");
            gender = getArguments().getInt("extra_gender");
        }

        // A non-empty school argument turns off the adapter's load-more. The scroll listener still
        // requests pages on its own.
        if(!TextUtils.isEmpty(school)) {
            adapter.setLoadMoreEnabled(false);
        }

        // Registration happens only when the context is a FacadeHost that returns a non-null
        // facade. In BGRankOpusActivity that facade is the NetworkFacade it creates.
        if(getContext() instanceof FacadeHost) {
            Facade facade = ((FacadeHost)getContext()).getFacade();
            if(facade != null) {
                facade.addPresenter(new FacadeBoundListener(facade));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // refresh needs the opusPage built in initViews, so this call must come after it.
        opusPage.refresh(true);
    }

    private void initViews(View view) {
        StatusBarUtils.addStatusBarPadding(getContext(), view.findViewById(R.id.g4));
        view.findViewById(R.id.g5).setOnClickListener(this);
        publishButton = (TextView) view.findViewById(R.id.g7);
        publishButton.setOnClickListener(this);
        // The page delegate is told which view holds the list and which container holds its status
        // view. Pull-to-refresh is off, so loading happens only through refresh, the scroll
        // listener, or the status view's retry and placeholder taps.
        opusPage = new OpusListPage(getActivity());
        opusPage.setNormalViewId(R.id.ac);
        opusPage.setPullToRefreshEnabled(false);
        opusPage.onViewEvent(view.findViewById(R.id.g3));
        layoutManager = new FixGridLayoutManager(mActivity, 3, 1, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.ac);
        recyclerView.addItemDecoration(new GridTopSpacingDecoration(AndroidUtils.getGridSpacing(mActivity)));//动态设置间距
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.g5:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.g7:
                // Taps that ClickUtils counts as fast clicks are dropped, so a quick double tap
                // does not send the vote twice.
                if (!ClickUtils.isFastClick()) {
                    publish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 发布作品
     */
    private void publish() {
        // With nothing selected, only a toast is shown. Otherwise the vote carries school, gender
        // and the selected work's id. Success tracks event13701 and, if the fragment is still
        // attached, shows a toast and closes the activity. Network errors and failures both track
        // event13707 with the message shown.
        if(selectedOpus == null) {
            ToastUtils.makeToast(mActivity, "请选择发布视频", 500);
        } else {
            RankVoteProtocol rankVoteProtocol = new RankVoteProtocol(getContext());
            rankVoteProtocol.vote(school,gender,selectedOpus.getId(),new HttpProtocol.RawStringCallback(){
                @Override
                public void onSuccess(String result) {
                    BiController.getInstance().trackSync(
                            new ItemStatEvent(getContext(), TrackEvent.event13701)
                                    .setSvar1Value(gender == 1 ? "男神" : "女神"));
                    // The callback can arrive after the fragment has left its activity. In that
                    // case the success toast and the finish are skipped, though the tracking call
                    // above still runs.
                    if (getActivity() != null) {
                        ToastUtils.makeToast(getContext(),"报名成功,请等待视频审核",600);
                        getActivity().finish();
                    }
                }

                @Override
                public void onNetworkError() {
                    ToastUtils.makeToast(getContext(),"网络异常，请稍后重试",500);
                    BiController.getInstance().trackSync(
                            new ItemStatEvent(getContext(), TrackEvent.event13707)
                                    .setSvar1Value("网络异常，请稍后重试")
                    );
                }

                @Override
                public void onFail(Integer errCode, String errResult) {
                    // The server's error text is shown when it is non-empty. Otherwise a generic
                    // failure message is shown.
                    if(errResult != null && !TextUtils.isEmpty(errResult)) {
                        ToastUtils.makeToast(getContext(), errResult, 500);
                    }else{
                        ToastUtils.makeToast(getContext(), "报名失败", 500);
                    }
                    // The tracked value is the raw server text, even when the toast showed the
                    // generic message instead.
                    BiController.getInstance().trackSync(
                            new ItemStatEvent(getContext(), TrackEvent.event13707)
                                    .setSvar1Value(errResult)
                    );
                }
            });
        }
    }

    @Override
    protected String getPageName() {
        return "我的作品";
    }

    @Override
    public void onOpusSelect(OpusInfo info, int position) {
        // Keeps a single selection by matching ids, not positions. For example, with items A, B
        // and C and A selected, tapping C makes C selectedOpus, sets C's flag and clears A's.
        // Tapping C again sets selectedOpus to null and clears only C's flag. Every item whose id
        // equals the tapped one is marked, and notifyDataSetChanged then redraws the whole grid.
        if(!info.isSelect) {
            //选择作品
            selectedOpus = info;
            for(int i = 0;i < adapter.getDataList().size();i++) {
                if(adapter.getDataList().get(i).getId().equals(info.getId())) {
                    adapter.getDataList().get(i).isSelect = true;
                } else {
                    adapter.getDataList().get(i).isSelect = false;
                }
            }
        } else {
            //取消选择
            selectedOpus = null;
            info.isSelect = false;
        }
        adapter.notifyDataSetChanged();
    }

    interface OpusFacadeListener extends Presenter {

    }

    /**
     * The presenter registered with the host facade in onCreate. Its dispatchEvent ignores all
     * events.
     */
    class FacadeBoundListener extends FacadePresenter implements OpusFacadeListener {

        public FacadeBoundListener(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventType, Bundle args) {

        }
    }

    /**
     * 我的作品分页显示
     */
    private class OpusListPage extends AbsPageDelegate {

        public OpusListPage(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void loadData(PageItem page) {
            final PageItem fPage = page;
            VideoListRequest opusListProtocol = new VideoListRequest(
                    BGRankOpusSelectFragment.this.getContext());
            opusListProtocol.requestVideoList(1,
                    UserSession.getKugouId(), lastOpusId,
                    new HttpProtocol.JsonArrayCallback() {
                        @Override
                        public void onArray(JSONArray array) {
                            List<OpusInfo> opusList = OpusInfoParser.parseOpusArray(array);
                            if (opusList != null && opusList.size() > 0) {
                                appendOpusList(opusList);
                                // The button is re-enabled and set to full opacity here because
                                // showEmptyState disables and dims it.
                                publishButton.setEnabled(true);
                                publishButton.setAlpha(1f);
                                onLoadingSuccess(opusList.size(),
                                        isFromCache(), getLastUpdateTime());
                            } else {
                                // An empty later page only shows the end-of-list toast. An empty
                                // first page shows the "no works" state instead. Both cases report
                                // zero items to the delegate.
                                if (!isFirstPage(fPage.getPage())) {
                                    ToastUtils
                                            .makeTextForResource(
                                                    BGRankOpusSelectFragment.this.getContext(),
                                                    R.string.abt,
                                                    Toast.LENGTH_SHORT);
                                } else {
                                    BGRankOpusSelectFragment.this.showEmptyState();
                                }
                                onLoadingSuccess(0, isFromCache(),
                                        getLastUpdateTime());
                            }
                        }

                        @Override
                        public void onEmpty() {
                            // An empty response reports zero items without setting the fragment's
                            // own empty text.
                            onLoadingSuccess(0, isFromCache(),
                                    getLastUpdateTime());
                        }

                        @Override
                        public void onNetworkError() {
                            // Clearing the button text comes before showing the retry state.
                            // onNoNetwork is then left to the base delegate.
                            getStatusView().setButtonText("");// 重置多状态管理为默认
                            startLoadMoreRotation();
                        }

                        @Override
                        public void onFail(Integer errCode,
                                           String errResult) {
                            getStatusView().setButtonText("");// 重置多状态管理为默认
                            showErrorMessage(errCode, errResult,
                                    isFromCache(), fPage);
                        }
                    });
        }


        @Override
        public void onLoadMore() {

            // When hasNextPage() returns false, loading is finished and a toast is shown
            // instead of requesting another page.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(BGRankOpusSelectFragment.this.getContext(), R.string.abt, Toast.LENGTH_SHORT);
            }else {
                super.onLoadMore();
            }
        }

        @Override
        public boolean isDataEmpty() {
            // A missing adapter counts as empty, the same as an empty data list.
            return adapter == null
                    || adapter.getDataList().isEmpty();
        }

        @Override
        protected void showEmptyState() {
            // Publishing is blocked by disabling the button and dimming it to 0.2 alpha. The
            // fragment's empty text, icon and tap listeners are set before the base showEmptyState
            // runs.
            publishButton.setEnabled(false);
            publishButton.setAlpha(0.2f);
            BGRankOpusSelectFragment.this.showEmptyState();
            super.showEmptyState();
        }

        /**
         * 追加作品数据
         *
         * @param opusList
         */
        public void appendOpusList(List<OpusInfo> opusList) {
            // The caller only passes non-empty lists, so the last element always exists. For
            // example, a page with ids a, b and c leaves lastOpusId as "c" for the next request.
            lastOpusId = opusList.get(opusList.size() - 1).getId();
            // The first data replaces the adapter content through setData. Later pages are added
            // after it with addData.
            if (adapter.getDataList().isEmpty()) {
                adapter.setData(opusList);
            } else {
                adapter.addData(opusList);
            }
        }

        private void startLoadMoreRotation() {
            // If the activity is already gone, no state is shown.
            if (!isActivityGone()) {
                BGRankOpusSelectFragment.this.showRetryState();
                onNoNetwork();
            }
        }

        private void showErrorMessage(Integer errCode, String errResult, boolean isFromCache, PageItem fPage) {
            if (!isActivityGone()) {
                // The server text is used only when both an error code and non-empty text are
                // present. Otherwise the R.string.fv message is shown, and then the retry state
                // replaces the empty-state listeners.
                if(errCode != null && !TextUtils.isEmpty(errResult)) {
                    getStatusView().setErrorText(errResult);
                } else {
                    getStatusView().setErrorText(getActivity().getString(R.string.fv));
                }
                BGRankOpusSelectFragment.this.showRetryState();
                onLoadError(isFromCache, errCode, errResult);
            }
        }
    }

    /**
     * 无作品提醒
     */
    private void showEmptyState() {
        // In the empty state, tapping the placeholder reloads from the first page. The button
        // listener is cleared, so only the placeholder reacts.
        opusPage.getStatusView().setEmptyText("您还没有已发布的作品");
        opusPage.getStatusView().setEmptyIcon(R.drawable.a_8);
        opusPage.getStatusView().setButtonText("");
        opusPage.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    opusPage.refresh(true);
                }
            }
        });
        opusPage.getStatusView().setButtonClickListener(null);
    }



    /**
     * 加载异常提醒
     */
    private void showRetryState() {
        // The reverse of the empty state: the button reloads and the placeholder listener is
        // cleared. When the device is offline, the button only shows a toast and sends no request.
        opusPage.getStatusView().setButtonText("");
        opusPage.getStatusView().setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    if (!NetworkUtils
                            .isNetworkConnected(mActivity.getApplicationContext())) {
                        ToastUtils.makeText(mActivity, mActivity.getResources().getString(
                                R.string.vw));
                    } else {
                        opusPage.refresh(true);
                    }
                }
            }
        });
        opusPage.getStatusView().setPlaceholderClickListener(null);
    }
}
