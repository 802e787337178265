/*
 * Shows a paged three-column grid of follow videos for the opus held in AudioState. onCreate takes
 * the facade from the host activity and registers a FollowListEventHandler on it. initViews builds
 * the page delegate, grid and adapter, and loadInitialData asks the delegate for the first page.
 * FollowListPresenter fetches each page through VideoFollowListProtocol using the opus id; a first
 * page replaces the adapter's list, while later pages are appended after duplicate removal. Facade
 * events toggle refresh and resize the header and footer, and tapping a video opens the player on
 * the loaded list.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.adapter.OpusListAdapter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.VideoFollowListProtocol;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.decoration.ThreeColumnSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VideoFollowListFragment extends AudioSubListFragment implements OpusListAdapter.OnOpusClickListener {

    /**
     * Holds the facade's AudioState service; loadData reads the opus from it on every page
     * request.
     */
    private AudioState listPresenter;
    private FollowListPresenter followAdapterHolder;
    private View headerView;
    private View footerView;
    private Facade facade;
    private FollowListEventHandler eventHandler;

    interface FollowListListener extends Presenter {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be a FacadeHost; any other host activity makes this cast throw
        // ClassCastException.
        FacadeHost facadeHost = (FacadeHost) getContext();
        facade = facadeHost.getFacade();
        listPresenter = facade.getService(AudioState.class);
        eventHandler = new FollowListEventHandler(facade);
        // Registered so facade events reach this fragment. Events 1508 and 1509 use
        // followAdapterHolder, which exists only after initViews has run.
        facade.addPresenter(eventHandler);
    }

    class FollowListEventHandler extends FacadePresenter implements FollowListListener {

        public FollowListEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle bundle) {
            switch (eventId) {

                case 1508:
                    followAdapterHolder.onRefreshEnabledChanged(true);
                    break;

                case 1509:
                    followAdapterHolder.onRefreshEnabledChanged(false);
                    break;

                case 1512:
                    // The header height in extra_key_int sizes both the header and footer views.
                    int headerViewHeight = bundle.getInt("extra_key_int");
                    adjustContentHeight(headerViewHeight);
                    break;
            }
        }

    }

    @Override
    public AbsPageDelegate getRefresher() {
        return followAdapterHolder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ns;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        headerView = root.findViewById(R.id.qq);
        footerView = root.findViewById(R.id.y9);

        //-- LoadView
        followAdapterHolder = new FollowListPresenter(getActivity());
        // Points the delegate at the same RecyclerView that is configured below.
        followAdapterHolder.setNormalViewId(R.id.ac);
        // Pull-to-refresh starts off; events 1508 and 1509 switch refresh through
        // onRefreshEnabledChanged.
        followAdapterHolder.setPullToRefreshEnabled(false);
        followAdapterHolder.onViewEvent(root);
        followAdapterHolder.getStatusView().setEmptyText(getActivity().getString(R.string.cb));
        followAdapterHolder.getStatusView().setEmptyIconRes(R.drawable.a_8);
        // Tapping the placeholder reruns refresh(true), the same call that loadInitialData makes.
        followAdapterHolder.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAdapterHolder.refresh(true);
            }
        });

        //-- RecyclerView
        layoutManager = new FixGridLayoutManager(getActivity(), 3);
        recyclerView = (RecyclerView) root.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        // Adds one dp of spacing between the three columns.
        recyclerView.addItemDecoration(new ThreeColumnSpacingDecoration(AndroidUtils.getOneDpInPx(mActivity)));

        //-- Adapter
        adapter = new OpusListAdapter(this, OpusListAdapter.plainType);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadInitialData() {

        followAdapterHolder.refresh(true);
    }

    private class FollowListPresenter extends AbsPageDelegate {

        /**
         * Set by beginFirstPageLoad and cleared by applyOpusList or a load failure; it decides
         * whether results replace the list or extend it.
         */
        private boolean replaceOnLoad = false;
        public PageItem pageItem;

        public FollowListPresenter(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected boolean isDataEmpty() {
            // Counts as empty while the adapter has not been created yet.
            return adapter == null || adapter.isOpusListEmpty();
        }

        @Override
        protected void beginFirstPageLoad() {
            replaceOnLoad = true;
            super.beginFirstPageLoad();
        }

        /**
         * Only shows a no-more-data toast, and only for pages after the first while the facade is
         * not finishing.
         */
        @Override
        protected void setRefreshing(boolean isFirstPage) {
            if (!facade.isFinishing()) {
                boolean shouldDoFinish;
                if (isFirstPage) {
                    shouldDoFinish = false;
                } else {
                    shouldDoFinish = true;
                }
                if (shouldDoFinish) {
                    ToastUtils.makeText(activity, "没有更多数据了");
                }
            }
        }

        @Override
        protected void loadData(PageItem pageItem) {
            this.pageItem = pageItem;
            OpusInfo opusInfo = listPresenter.getOpusInfo();
            VideoFollowListProtocol request = new VideoFollowListProtocol(getActivity());
            // opusInfo must already be in AudioState, as the activity sets it in video mode; its
            // id selects which follow videos are fetched.
            request.setVideoId(opusInfo.id);
            request.request2(true, pageItem.getPage(), pageItem.getPageSize(), new HttpProtocol.JsonArrayCallback() {

                @Override
                public void onNetworkError() {
                    // This callback, like the fail and array callbacks, does nothing once the
                    // facade is finishing, so a closing screen's UI is left alone.
                    if (!facade.isFinishing()) {
                        // Clearing the flag keeps a failed first load from making a later page
                        // replace the list.
                        replaceOnLoad = false;
                        onNoNetwork();
                    }
                }

                @Override
                public void onFail(Integer statusCode, String errorMsg) {
                    if (!facade.isFinishing()) {
                        replaceOnLoad = false;
                        getStatusView().setErrorText(getActivity().getString(R.string.fv));
                        onLoadError(isFromCache(), statusCode, errorMsg);
                    }
                }

                @Override
                public void onEmpty() {
                    // An empty reply shows the empty state only if nothing is listed; otherwise it
                    // ends loading and reports zero new items.
                    if (adapter.isOpusListEmpty()) {
                        showEmptyState();
                    } else {
                        finishLoading();
                        onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                    }
                }

                @Override
                public void onArray(JSONArray jSONArray) {
                    if (!facade.isFinishing()) {
                        List<OpusInfo> followList = OpusInfoParser.parseOpusArrayNullable(jSONArray);
                        // A null or empty parse result falls back to the same empty check as
                        // onEmpty, reporting zero items when something is already shown.
                        if (followList != null && followList.size() > 0) {
                            applyOpusList(followList);
                            onLoadingSuccess(followList.size(), isFromCache(), getLastUpdateTime());
                        } else {
                            if (adapter.isOpusListEmpty()) {
                                showEmptyState();
                            } else {
                                onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                            }
                        }
                    }
                }
            });
        }

        private void applyOpusList(List<OpusInfo> opusInfoList) {
            // On a first page the list is swapped wholesale. On later pages, new items are
            // filtered against the current list by AndroidUtils.removeDuplicateExcluding before
            // being appended.
            if (replaceOnLoad) {
                adapter.setOpusList(opusInfoList);
            } else {
                List<OpusInfo> oldOpusInfoList = adapter.getOpusList();
                List<OpusInfo> newList = AndroidUtils.removeDuplicateExcluding(oldOpusInfoList, opusInfoList);
                adapter.addOpusList(newList);
            }
            // Reset so only the first successful load after beginFirstPageLoad replaces the list.
            replaceOnLoad = false;
        }

        @Override
        public boolean isActivityAlive() {
            return !facade.isFinishing();
        }

    }

    @Override
    public void onOpusClick(ArrayList<OpusInfo> opusInfoList, int position) {
        // The player opens only when ClickDelayHelper.allowClick permits the tap.
        if (ClickDelayHelper.allowClick()) {
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 132);
            bundle.putInt("key.position", position);
            // The player receives the tapped position and the delegate's current page.
            bundle.putInt("key.page.index", followAdapterHolder.getCurrentPage());
            bundle.putString("key.player.activity.fo", "跟拍列表详情页");
            AppNavigator.openPlayer(facade.getActivity(), bundle, opusInfoList);
        }
    }

    private void adjustContentHeight(int headerHeight) {
        ViewGroup.LayoutParams params1 = headerView.getLayoutParams();
        // Header and footer both become the screen height minus the header height, e.g. 1920 - 600
        // = 1320 px.
        params1.height = AndroidUtils.getRealScreenHeight(mActivity) - headerHeight;
        headerView.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = footerView.getLayoutParams();
        params2.height = AndroidUtils.getRealScreenHeight(mActivity) - headerHeight;
        footerView.setLayoutParams(params2);
    }

    @Override
    protected String getPageName() {
        return "跟拍列表详情页";
    }

}
