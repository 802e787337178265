/*
 * Category tab page showing a grid of recommended videos under several home sections. onCreate
 * registers a refresh handler on the host facade and creates the GIF presenter. onViewCreated
 * builds the CategoryPageLoader, the RecyclerView and its adapter, then starts the first load if
 * the page is visible. Each page request goes through CategoryPageLoader.loadData. While
 * isRefreshing is true, that request also starts loadHomeData, which fetches categories, daily
 * videos, music MVs and banners, each behind its own busy flag. The shared isRefreshing flag
 * decides whether a loaded page replaces the recommended list or goes to setOpusData. GIF playback
 * follows both the resumed state and the visible hint.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.category.BannerHelper;
import com.zaltatro.fanxing.category.CategoryParentAdapter;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifPresenter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.category.CategoryCache;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMvListProtocol;
import com.zaltatro.fanxing.shortvideo.musicmv.ui.MainMusicMVActivity;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.RecommendVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.TopicAreaProtocol;
import com.zaltatro.fanxing.shortvideo.topic.ui.VideoTopicListActivity;
import com.zaltatro.fanxing.shortvideo.ui.SVMainSubCategoryActivity;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

public class MainCategoryFragment extends CommonTabFragment implements com.zaltatro.fanxing.modul.listplaygif.callback.GifPlayListener {
    /**
     * Stays null when the context is not a FacadeHost; onDestroy checks for that before
     * unregistering.
     */
    private Facade facade;

    private RecyclerView recyclerView;
    private CategoryPageLoader pageLoader;
    private CategoryParentAdapter adapter;
    private BannerHelper bannerAdapter;

    //ListPlayGifPresenter
    private ListPlayGifPresenter playGifPresenter;
    private int loadState = 0; //0 未加载，1加载中，2加载完成
    /**
     * Set true by refreshData and reloadFirstPage, and false before a scroll-triggered page load.
     * It decides which adapter setter gets a page and whether loadHomeData runs.
     */
    private boolean isRefreshing = false; //刷新
    /**
     * The four flags below each keep one home request from being sent twice while it is pending.
     * Every callback of that request, success or failure, clears its flag.
     */
    private boolean categoryLoading = false;
    private boolean opusLoading = false;
    private boolean mvLoading = false;
    private boolean bannerLoading = false;

    interface FragmentEventListener extends Presenter {

    }

    /**
     * Only event 502 is handled; it refreshes with the header shown. Every other event is ignored.
     */
    class RefreshEventHandler extends FacadePresenter implements FragmentEventListener {
        public RefreshEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int event, Bundle config) {
            switch (event) {
                case 502:
                    TraceLog.log("MainCatgoryPresenter", "refresh");
                    refreshData(true);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() instanceof FacadeHost) {
            FacadeHost host = (FacadeHost) getContext();
            facade = host.getFacade();
            // Registered by instance but removed by class in onDestroy.
            host.getFacade().addPresenter(new RefreshEventHandler(facade));
        }
        // Created before the view exists, so onViewCreated can attach it to the RecyclerView.
        playGifPresenter = new ListPlayGifPresenter();
        playGifPresenter.setGifPlayListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause both go through updateGifPlayback, which also checks the visible hint,
        // so a resumed but hidden tab stays stopped.
        updateGifPlayback(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateGifPlayback(false);
    }

    @Override
    public void onDestroy() {
        if (facade != null) {
            facade.removePresenter(RefreshEventHandler.class);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a positive height resizes the status bar spacer view; otherwise the layout's own
        // height is kept.
        int height = AndroidUtils.getStatusBarHeightFromWindow(getActivity());
        if (height > 0) {
            View statusBar = findView(view, R.id.a07);
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = height;
            statusBar.setLayoutParams(params);
        }

        findView(view, R.id.afm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Order matters: the RecyclerView has to exist before the GIF presenter attaches to it,
        // and the adapter has to exist before it is reset and data is loaded.
        initRecyclerView(view);
        if (playGifPresenter != null) {
            playGifPresenter.attachRecyclerView(recyclerView);
        }
        refreshAdapter();
        loadDataIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView. Then loadState moves to 1 while refreshData does
        // nothing, because pageLoader is null. The later call in onViewCreated still refreshes,
        // since the empty adapter makes isDataEmpty() true.
        loadDataIfVisible();
        // Always passes true; whether playback resumes or stops still depends on isResumed and the
        // new hint.
        updateGifPlayback(true);
    }

    private void updateGifPlayback(boolean foreground) {
        if (playGifPresenter != null) {
            // Stops when either condition fails. For example, a resumed tab that is not visible
            // stops, and so does a visible tab that is paused.
            if (!isResumed() || getUserVisibleHint() != true) {
                playGifPresenter.stopPlay();
            } else {
                playGifPresenter.resumePlay(foreground);
            }
        }
    }

    /**
     * onPageLoaded passes isRefreshing here, so GIFs restart only after a refresh page arrives,
     * not after a next page.
     */
    public void onFirstPageSelected(boolean lastAndFirst) {
        if (lastAndFirst && playGifPresenter != null) {
            playGifPresenter.restartPlay();
        }
    }


    private void refreshAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    private void loadDataIfVisible() {
        if (getUserVisibleHint()) {
            // The first visible time moves loadState from 0 to 1 and refreshes. Later calls
            // refresh again only while isDataEmpty() is true, meaning there is no adapter or
            // adapter.a() returns 0.
            if (loadState == 0) {
                loadState = 1;
                refreshData(false);
            } else if (pageLoader != null && pageLoader.isDataEmpty()) {
                refreshData(false);
            }
        }
    }

    private void refreshData(boolean showHeartLiveLoading) {
        // Does nothing until initRecyclerView has created the loader.
        if (pageLoader != null) {
            isRefreshing = true;
            // The header is shown only for the facade refresh event. The first load, the retry
            // button and the empty-data reload all pass false.
            pageLoader.setShowHeader(showHeartLiveLoading);
            pageLoader.refresh(true);
        }
    }


    private void initRecyclerView(View view) {
        pageLoader = new CategoryPageLoader(getActivity());
        pageLoader.onViewEvent(view);
        // The normal view and the pull-to-refresh view share one id.
        pageLoader.setNormalViewId(R.id.y3);
        pageLoader.setPullRefreshViewId(R.id.y3);

        pageLoader.getStatusView().setEmptyText(getString(R.string.cc));
        pageLoader.getStatusView().setEmptyIconRes(R.drawable.acw);
        // The status view's button retries with a plain refresh, without the header.
        pageLoader.getStatusView().setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(false);
            }
        });

        recyclerView = (RecyclerView) pageLoader.getTargetView();
        recyclerView.setHasFixedSize(true);
        // Replaces only the bottom padding with a dimension resource and keeps the other three
        // sides as they are.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop()
                , recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.eb));
        // Three columns.
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new CategoryParentAdapter();
        adapter.setItemClickListener(itemClickListener);

        bannerAdapter = new BannerHelper(getActivity());
        bannerAdapter.setBannerClickListener(bannerClickListener);
        adapter.setBannerHelper(bannerAdapter);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This cast throws unless the manager set above is a LinearLayoutManager subclass.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // Loads the next page once lastItem + 7 reaches itemCount; with 40 items that is
                // from lastItem 33. This happens only when online and when hasNextPage()
                // returns true.
                if (NetworkUtils.isNetworkConnected(getActivity())
                        && pageLoader != null
                        && (lastItem + 7) >= itemCount) {
                    if (pageLoader.hasNextPage()) {
                        // Cleared so the coming page goes to setOpusData and loadData does not
                        // fetch the home sections again.
                        isRefreshing = false;
                        pageLoader.loadPage(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * Dispatches on viewType. 0 opens a sub-category screen with the entity as a Parcelable extra.
     * 1 and 5 open the player on the daily list or the recommended list. 2 opens an audio
     * collection built from a music MV. 4 handles section titles. Other types are ignored.
     */
    CategoryParentAdapter.ItemClickListener itemClickListener = new CategoryParentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View holder, Initable entity, int position, int viewType) {
            switch (viewType) {
                case 0:
                    // When allowShortClick returns false the click is dropped, which keeps rapid
                    // taps from opening several screens.
                    if (ClickDelayHelper.allowShortClick()) {
                        Intent intent = new Intent(getActivity(), SVMainSubCategoryActivity.class);
                        // The cast throws if this view type ever carries an entity that is not
                        // Parcelable.
                        intent.putExtra("KEY_SUB_CATEGORY_DATA", (Parcelable) entity);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    if (ClickDelayHelper.allowShortClick() &&
                            adapter.getParentEntity() != null
                            && !adapter.getParentEntity().dayMvList.isEmpty()) {
                        Bundle bundle = new Bundle();
                        // Source 121 and page index 1 describe the daily list, which is loaded in
                        // one request.
                        bundle.putInt("key.from", 121);
                        bundle.putInt("key.position", position);
                        bundle.putInt("key.page.index", 1);
                        AppNavigator.openPlayer(mActivity, bundle, adapter.getParentEntity().dayMvList);
                    }
                    break;
                case 2:
                    if (ClickDelayHelper.allowShortClick()) {
                        SVMusicMVInfoEntity svMusicMVInfoEntity = (SVMusicMVInfoEntity) entity;
                        AudioEntity audioEntity = new AudioEntity();
                        // Converts the id to a String through concatenation.
                        audioEntity.audio_id = svMusicMVInfoEntity.audio_id + "";
                        audioEntity.cover = svMusicMVInfoEntity.cover;
                        audioEntity.song_name = svMusicMVInfoEntity.song_name;
                        AppNavigator.openAudioCollection(getContext(), audioEntity, 2, 2);
                    }
                    break;
                case 5:
                    if (ClickDelayHelper.allowShortClick()
                            && adapter.getParentEntity() != null
                            && !adapter.getParentEntity().recommendOpusList.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key.from", 122);
                        bundle.putInt("key.position", position);
                        // Uses the loader's current page, because the recommended list grows one
                        // page at a time.
                        bundle.putInt("key.page.index", pageLoader.getCurrentPage());
                        AppNavigator.openPlayer(mActivity, bundle, adapter.getParentEntity().recommendOpusList);
                    }
                    break;
                case 4:
                    onTitleClick(holder, entity);
                    break;
            }
        }

        private void onTitleClick(View view, Initable entity) {
            if (entity instanceof SVCategoryTitleEntity) {
                // The throttle is checked only after the instanceof test, so a click on a
                // non-title entity does not use up the click allowance.
                if (!ClickDelayHelper.allowShortClick()) {
                    return;
                }
                SVCategoryTitleEntity titleEntity = (SVCategoryTitleEntity) entity;
                // Title types other than these three do nothing.
                switch (titleEntity.type) {
                    case DayMv:
                        AppNavigator.openDailySelection(getActivity(), new ShortVideoLabel(ShortVideoLabel.TYPE_DAY_MV, "每日精选"));
                        break;
                    case MusicMv:
                        startActivity(MainMusicMVActivity.createIntent(getContext()));
                        break;
                    case Topic:
                        Intent intent = new Intent(getActivity(), VideoTopicListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        }
    };

    BannerHelper.BannerClickListener bannerClickListener = new BannerHelper.BannerClickListener() {
        @Override
        public void onBannerClick(View view, int pos, TopicBannerEntity entity) {
            AppNavigator.openTopicById(getActivity(), entity.getId());
        }
    };


    /**
     * Starts four independent requests; the busy flags keep a second refresh from sending any
     * still-pending request again. It is called only from loadData while isRefreshing is true.
     */
    private void loadHomeData() {
        if (!categoryLoading) {
            categoryLoading = true;
            CategoryCache.getInstance().loadCategories(getContext(), new CategoryCache.LoadCallback() {
                @Override
                public void onFinished() {
                    categoryLoading = false;
                    //notify sub category data changed
                    List<SVCategorySubEntity> subEntityList = CategoryCache.getInstance().getCategories();
                    adapter.setSubEntities(subEntityList);
                }
            });
        }

        if (!opusLoading) {
            opusLoading = true;
            DailyVideoProtocol dailyVideoProtocol = new DailyVideoProtocol(getContext(), 10);
            dailyVideoProtocol.requestData(true, new HttpProtocol.TypedListCallback<OpusInfo>() {
                @Override
                public void onItems(List<OpusInfo> data) {
                    opusLoading = false;
                    // With 15 items the adapter gets the first 10, with 7 it gets all 7, and null
                    // is passed on as null. subList returns a view backed by data, not a copy.
                    if (data != null && data.size() >= 10) {
                        adapter.setDayMvData(data.subList(0, 10));
                    } else {
                        adapter.setDayMvData(data);
                    }
                }

                @Override
                public void onNetworkError() {
                    opusLoading = false;
                    // Both failure paths pass null to the adapter in place of the section's data.
                    adapter.setDayMvData(null);
                }

                @Override
                public void onFail(Integer code, String message) {
                    opusLoading = false;
                    adapter.setDayMvData(null);
                }
            });
        }

        if (!mvLoading) {
            mvLoading = true;
            MusicMvListProtocol musicMvListProtocol = new MusicMvListProtocol(getContext());
            // Always asks for page 1 with 5 items and the refresh flag set.
            musicMvListProtocol.requestMusicMvList(true, 1, 5, new HttpProtocol.TypedPagedListCallback<SVMusicMVInfoEntity>() {
                @Override
                public void onPage(int page, boolean hasMore, List<SVMusicMVInfoEntity> data) {
                    mvLoading = false;
                    adapter.setMusicMvData(data);
                }

                @Override
                public void onNetworkError() {
                    mvLoading = false;
                    adapter.setMusicMvData(null);
                }

                @Override
                public void onFail(Integer code, String message) {
                    mvLoading = false;
                    adapter.setMusicMvData(null);
                }
            });
        }

        if (!bannerLoading) {
            bannerLoading = true;
            TopicAreaProtocol topicAreaProtocol = new TopicAreaProtocol(getContext());
            topicAreaProtocol.requestTopicArea(true, new HttpProtocol.TypedListCallback<TopicBannerEntity>() {
                @Override
                public void onItems(List<TopicBannerEntity> data) {
                    bannerLoading = false;
                    adapter.setBannerData(data);
                }

                @Override
                public void onNetworkError() {
                    bannerLoading = false;
                    adapter.setBannerData(null);
                }

                @Override
                public void onFail(Integer code, String message) {
                    bannerLoading = false;
                    adapter.setBannerData(null);
                }
            });
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // Notifies the adapter only when focus is gained, not when it is lost.
        if (isFocused() && adapter != null) {
            adapter.onTabFocused();
        }
    }

    @Override
    public List<PlayGifItem> getPlayGifItems() {
        // Returns null when there is no RecyclerView, layout manager or adapter. Otherwise it
        // collects GIF items from the visible positions.
        if (recyclerView != null) {
            List<PlayGifItem> items = null;
            FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null || adapter == null) {
                return items;
            }
            //first visible item
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            int lastItem = layoutManager.findLastVisibleItemPosition();
            // findFirstVisibleItemPosition returns -1 when nothing is laid out. That is clamped to
            // 0; if lastItem is also -1, then 0 <= -1 fails and null is returned.
            if (firstItem < 0) {
                firstItem = 0;
            }
            if (firstItem <= lastItem) {
                items = adapter.collectGifItems(recyclerView, firstItem, lastItem);
            }
            return items;
        }
        return null;
    }

    private class CategoryPageLoader extends AbsPageDelegate {
        /**
         * Records the page index of the last loaded page; reloadFirstPage uses it while more pages
         * remain.
         */
        private int pageOffset = getFirstPageIndex();
        private boolean lastHasNextPage;

        public CategoryPageLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Used by loadDataIfVisible to decide whether a visible tab that has already loaded
            // should fetch again.
            return adapter == null || adapter.getItemCount() == 0;
        }

        @Override
        protected void setRefreshing(boolean isRefreshing) {
            super.setRefreshing(isRefreshing);
        }

        @Override
        protected void showEmptyState() {
            super.showEmptyState();
        }

        @Override
        protected void reloadFirstPage() {
            // If the last load reported more pages, this reloads that same page, not the first
            // one; for example, page 3 with more pages reloads page 3. Otherwise the superclass
            // handles it.
            isRefreshing = true;
            if (lastHasNextPage) {
                setCurrentPage(pageOffset);
                loadPage(true);
            } else {
                super.reloadFirstPage();
            }
        }

        @Override
        protected void loadData(final PageItem pageItem) {
            PagedProtocolRequest recommendMvListProtocol = new RecommendVideoProtocol(getActivity());
            // A new protocol object is made for every page, with the refresh flag, page number and
            // page size taken from pageItem.
            recommendMvListProtocol.request2(pageItem.isRefresh(), pageItem.getPage(), pageItem.getPageSize(), new HttpProtocol.HasNextListCallback<OpusInfo>() {

                @Override
                public void onPage(boolean hasNextPage, List<OpusInfo> list) {
                    CategoryPageLoader.this.onPageLoaded(hasNextPage, list,
                            isFromCache(), getLastUpdateTime(), pageItem);
                }

                @Override
                public void onNetworkError() {
                    // A network error clears the recommended list during a refresh, then shows the
                    // no-network state.
                    startLoadMoreRotation();
                }

                @Override
                public void onFail(Integer code, String message) {
                    onPageFailed(code, message, isFromCache(), pageItem);
                }
            });

            // The home sections are requested only on refresh, right after the page request is
            // sent.
            if (isRefreshing) {
                loadHomeData();
            }
        }

        public void onPageLoaded(boolean hasNextPage, List<OpusInfo> result, boolean isCache, long lastUpdateTime,
                                 AbsPageDelegate.PageItem pageItem) {
            // Results that arrive after the activity is gone are dropped before any adapter or
            // state change.
            if (isActivityGone()) {
                return;
            }
            // Stored for reloadFirstPage.
            pageOffset = pageItem.getPage();
            lastHasNextPage = hasNextPage;
            List<OpusInfo> lst = result;

            if (isRefreshing) {
                // A refresh replaces the recommended list and marks the first load as complete.
                adapter.setRecommendData(lst);
                loadState = 2;
            } else {
                adapter.setOpusData(lst);
            }

            // A full page size keeps paging on; 0 ends it when the server reports no further page.
            int nextPageIndex = hasNextPage ? getPageSize() : 0;
            onLoadingSuccess(nextPageIndex, isCache, lastUpdateTime);
            onFirstPageSelected(isRefreshing);

        }

        private void startLoadMoreRotation() {
            if (isActivityGone()) {
                return;
            }
            if (isRefreshing) {
                adapter.setRecommendData(null);
            }
            onNoNetwork();
        }

        private void onPageFailed(Integer statusCode, String msg, boolean cacheUsed,
                                  AbsPageDelegate.PageItem pageItem) {
            if (isActivityGone()) {
                return;
            }
            if (isRefreshing) {
                adapter.setRecommendData(null);
            }
            // The error text is set before onLoadError so that message is ready when the error
            // state is shown.
            getStatusView().setErrorText(getActivity().getString(R.string.fv));
            onLoadError(cacheUsed, statusCode, msg);
        }
    }
}
