/*
 * Drives one label's paged grid of short-video works. It builds the list view, loads pages through
 * an inner paging loader that asks the subclass for its protocol, and plays GIF previews for the
 * visible cells. A refresh sets startPending, so the next page received replaces the adapter's
 * data and restarts playback; other pages are merged and appended. Scrolling near the end asks the
 * loader for the next page, and cell clicks go to the subclass or to app navigation. createView
 * must run before the list and player are wired, and response callbacks are dropped once the
 * activity is finishing.
 */
package com.zaltatro.fanxing.shortvideo.ui.delegate;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.tag.manager.TagManager;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.fanxing.core.protocol.ProtocolRequest;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifPresenter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;
import com.zaltatro.fanxing.shortvideo.decoration.GridTopSpacingDecoration;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CategorySubDelegate implements com.zaltatro.fanxing.modul.listplaygif.callback.GifPlayListener {
    /**
     * Host activity; the loader's detach check and the retry handler both test it for finishing.
     */
    private Activity activity;

    private ShortVideoLabel label;

    private OpusGridAdapter adapter;
    private ListPlayGifPresenter player;

    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;

    /**
     * Paging loader that owns the status view and page state; it is assigned only in init.
     */
    private PagedLoader delegate;
    /**
     * Set by load and told when a page of data has been applied; see onPageReceived.
     */
    private LoadCallback callback;

    /**
     * True while a refresh is awaited: the next received page replaces the list instead of being
     * appended, and success, a network error or a load error each clear it.
     */
    private boolean startPending = false;

    /**
     * Lets the caller know that a page of data has been applied.
     */
    public interface LoadCallback {
        void onLoadFinished();
    }

    public CategorySubDelegate(Activity activity, ShortVideoLabel label) {
        this.label = label;

        init(activity);
    }

    /**
     * Builds the loader, the status view text and image, the retry behaviour, the adapter and the
     * GIF player; wiring that needs views waits for createView.
     */
    private void init(Activity activity) {
        this.activity = activity;
        delegate = new PagedLoader(activity);
        delegate.setNormalViewId(R.id.y3);
        delegate.setPullRefreshViewId(R.id.y3);
        delegate.getStatusView().setEmptyText(activity.getString(R.string.cc));
        delegate.getStatusView().setEmptyImage(R.drawable.ad1);
        // Retry is ignored once the activity is finishing, so no request starts for a closing
        // screen.
        delegate.getStatusView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategorySubDelegate.this.activity != null && !CategorySubDelegate.this.activity.isFinishing()) {
                    requestRefresh();
                }
            }
        });

        adapter = new OpusGridAdapter(this.activity);
        adapter.setOpusClickListener(itemListener);

        player = new ListPlayGifPresenter();
        // The player gets its visible items back through getPlayGifItems.
        player.setGifPlayListener(this);
    }

    /**
     * Inflates the layout and hands it to the loader before turning off auto-show on the status
     * view. It then wires the recycler view with its layout manager, scroll paging, spacing,
     * adapter and player.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.hj, container, false);
        delegate.onViewEvent(root);
        delegate.getStatusView().setAutoShow(false);
        ((TextView) root.findViewById(R.id.qs)).setLineSpacing(AndroidUtils.dpToPx(activity, 7.0f), 1.0f);

        // Kept in a field because the scroll listener reads item counts and visible positions from
        // it.
        layoutManager = new FixGridLayoutManager(activity, 2, 1, false);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) root.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        GridTopSpacingDecoration spacingDecoration = new GridTopSpacingDecoration(AndroidUtils.getOneDpInPx(container.getContext()));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);

        if (player != null) {
            player.attachRecyclerView(recyclerView);
        }

        return root;
    }

    /**
     * Restarts GIF playback only after a refresh, which onPageReceived signals by passing true.
     */
    public void onFirstPage(boolean firstPage) {
        if (firstPage && player != null) {
            player.restartPlay();
        }
    }

    /**
     * Gaining focus resumes playback and passes on whether the change came from pull-to-refresh;
     * losing focus stops playback.
     */
    public void onFocusChanged(boolean focus, boolean fromPullToRefresh) {
        if (player != null) {
            if (focus) {
                player.resumePlay(fromPullToRefresh);
            } else {
                player.stopPlay();
            }
        }
    }

    /**
     * Releases the loader and detaches the scroll listener, so scrolling no longer triggers page
     * loads.
     */
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    public boolean isListEmpty() {
        return delegate.isDataEmpty();
    }

    /**
     * Stores the callback, puts the adapter back if the list has none, then refreshes from the
     * first page.
     */
    public void load(boolean firstPage, LoadCallback callback) {
        this.callback = callback;
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        requestRefresh();
    }

    /**
     * Sets startPending before refreshing so the result replaces the list instead of extending it.
     */
    private void requestRefresh() {
        if (delegate != null) {
            startPending = true;
            delegate.refresh(true);
        }
    }

    public PagedLoader getLoader() {
        return delegate;
    }

    /**
     * Paging logic over AbsPageDelegate: it picks a paged or unpaged request from getProtocol and
     * feeds the results into the adapter.
     */
    private class PagedLoader extends AbsPageDelegate {

        public PagedLoader(Activity context) {
            super(context, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // A missing adapter counts as empty.
            return adapter == null || adapter.getDataList().isEmpty();
        }

        @Override
        protected void setRefreshing(boolean refreshing) {
            super.setRefreshing(refreshing);
            // When refreshing ends, label.isCityMv() is false and the screen is alive, a long
            // toast with a last-page message is shown.
            if (!refreshing && !label.isCityMv() && !isDetached()) {
                ToastUtils.makeLongText(getActivity(), "最后一页了");
            }
        }

        @Override
        protected void showEmptyState() {
            super.showEmptyState();
        }

        @Override
        protected void showLoading() {
            super.showLoading();
        }

        @Override
        protected void reloadFirstPage() {
            // A first-page reload must also replace the list, so it sets startPending the same way
            // requestRefresh does.
            startPending = true;
            super.reloadFirstPage();
        }

        @Override
        protected void loadData(PageItem item) {
            // Marks load-more for every page except the first.
            setLoadingMore(!item.isFirstPage());
            // With no protocol, the error path runs with a null code, which shows the generic
            // error text.
            if (getProtocol() == null) {
                onLoadError(null, null, false, item);
                return;
            }
            // Paged protocols receive the page number and size; any other protocol is cast to
            // ProtocolRequest and fetched as a single list.
            if (getProtocol() instanceof PagedProtocolRequest) {
                requestPaged((PagedProtocolRequest) getProtocol(), item);
            } else {
                requestUnpaged((ProtocolRequest) getProtocol(), item);
            }
            // The flag is set as soon as the request starts, not when it succeeds.
            if (label.isFocusMv()) {
                TagManager.getInstance().setFocusMvLoaded(true);
            }
        }

        private void requestPaged(PagedProtocolRequest request, final PageItem item) {
            // The callback is built with the keys hasNext and list; every outcome is dropped if
            // the screen is detached.
            request.request2(item.isRefresh(), item.getPage(), item.getPageSize(), new HttpProtocol.HasNextListCallback<OpusInfo>("hasNext", "list") {
                @Override
                public void onNetworkError() {
                    if (!isDetached()) {
                        handleNetworkError();
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isDetached()) {
                        onLoadError(errorCode, errorMessage, isFromCache(), item);
                    }
                }

                @Override
                public void onPage(boolean hasNextPage, List<OpusInfo> result) {
                    if (!isDetached()) {
                        onPageReceived(hasNextPage, result, isFromCache(), getLastUpdateTime(), item);
                    }
                }
            });
        }

        private void requestUnpaged(ProtocolRequest request, final PageItem item) {
            request.requestData(item.isRefresh(), new HttpProtocol.TypedListCallback<OpusInfo>() {

                @Override
                public void onItems(List<OpusInfo> items) {
                    if (!isDetached()) {
                        // Unpaged results are reported with hasNextPage false, so paging stops
                        // after them.
                        onPageReceived(false, items, isFromCache(), getLastUpdateTime(), item);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isDetached()) {
                        handleNetworkError();
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isDetached()) {
                        onLoadError(errorCode, errorMessage, isFromCache(), item);
                    }
                }
            });
        }

        /**
         * Applies a received page. On a refresh it replaces the adapter data; otherwise it merges
         * and appends. It then reports success to the loader and, after a refresh, restarts
         * playback.
         */
        private void onPageReceived(boolean hasNextPage, List<OpusInfo> result, boolean fromCache, long lastUpdateTime, PageItem item) {
            if (!isDetached()) {
                // For a non-refresh page the callback fires here, before the data is applied; for
                // a refresh it fires after setData below.
                if (callback != null && !startPending) {
                    callback.onLoadFinished();
                }
            } else {
                return;
            }

            // A null result is treated as an empty page, so a refresh that returns null clears the
            // list.
            if (result == null) {
                result = new ArrayList<OpusInfo>();
            }

            // Captured before startPending is cleared so that onFirstPage still knows this was a
            // refresh.
            final boolean fromPull = startPending;

            if (startPending) {
                adapter.clear();
                adapter.setData(result);
                if (callback != null) {
                    callback.onLoadFinished();
                }
            } else {
                // Items already shown are updated in place, and only the new ones are appended.
                List<OpusInfo> results = mergeResults(adapter.getDataList(), result);
                adapter.addData(results);
            }

            startPending = false;

            // Passes getPageSize() when more pages exist and 0 when they do not.
            onLoadingSuccess(hasNextPage ? getPageSize() : 0, fromCache, lastUpdateTime);

            onFirstPage(fromPull);
        }

        /**
         * Clears startPending so a later page is not mistaken for a refresh, then shows the
         * no-network state.
         */
        private void handleNetworkError() {
            if (!isDetached()) {
                startPending = false;
                onNoNetwork();
            }
        }

        /**
         * Only error code 1100037 with a non-empty message shows the server's message. Every other
         * case, including a null code, shows the generic string before the base-class error
         * handling runs.
         */
        private void onLoadError(Integer errorCode, String message, boolean fromCache, PageItem item) {
            if (!isDetached()) {
                startPending = false;
                if (errorCode != null && errorCode == 1100037 && !TextUtils.isEmpty(message)) {
                    getStatusView().setErrorText(message);
                } else {
                    getStatusView().setErrorText(getActivity().getString(R.string.fv));
                }
                onLoadError(fromCache, errorCode, message);
            }
        }

        // 已在列表中的条目原位替换，并从新数据中移除
        private List<OpusInfo> mergeResults(ArrayList<OpusInfo> result, List<OpusInfo> online) {
            // Matching uses equals. For existing [A, B] and incoming [B', C], where B' equals B,
            // the existing list becomes [A, B'], and [C] is returned. Both lists are changed in
            // place; if either list is null or empty, online is returned untouched.
            if (online != null && !online.isEmpty() && result != null && !result.isEmpty()) {
                Iterator<OpusInfo> iterator = online.iterator();
                while (iterator.hasNext()) {
                    OpusInfo entity = iterator.next();
                    if (entity != null) {
                        final int index = result.indexOf(entity);
                        if (index >= 0) {
                            result.set(index, entity);
                            iterator.remove();
                        }
                    }
                }
            }
            return online;
        }

        private boolean isDetached() {
            // Checks both the outer activity and the loader's own activity, so either one
            // finishing counts as detached.
            return activity == null || activity.isFinishing() || getActivity() == null || getActivity().isFinishing();
        }
    }

    /**
     * Every click is ignored unless ClickDelayHelper.allowClick() returns true and the item is
     * non-null.
     */
    private OpusGridAdapter.OpusClickListener itemListener = new OpusGridAdapter.OpusClickListenerAdapter() {
        @Override
        public void onFollowItemClick(OpusInfo entity, int position) {
            ArrayList<OpusInfo> itemEntityList = adapter.getDataList();
            if (ClickDelayHelper.allowClick() && entity != null) {
                // Hands the full adapter list and the loader's current page to the subclass.
                onOpusClick(itemEntityList, entity, delegate.getCurrentPage());
            }
        }

        @Override
        public void onItemClick(OpusInfo entity) {
            if (ClickDelayHelper.allowClick() && entity != null) {
                // Opens the home page of the item's user.
                AppNavigator.openMineHome(activity, entity.getUser_id(), "");
            }
        }

        @Override
        public void onDeleteClick(OpusInfo entity) {
            if (ClickDelayHelper.allowClick() && entity != null) {
                // Opens the item's topic by its topic id.
                AppNavigator.openTopicById(activity, entity.getTopic_id());
            }
        }
    };

    /**
     * On every scroll state change, checks whether the last visible item is within 15 of the end
     * and, if so, requests the next page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            final int itemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            layoutManager.findFirstVisibleItemPosition();

            // Example: with 40 items the threshold is 24, so a last visible position of 24 or more
            // loads more; lists of 0 or 1 items never trigger a load.
            if (itemCount > 1 && lastVisibleItem >= (itemCount - 1) - 15) {
                if (delegate != null && delegate.hasNextPage()) {
                    delegate.loadPage(true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Returns the adapter's GIF items for the visible range, clamping the first position to 0.
     * When the last position falls below the clamped first, such as -1, null is returned.
     */
    @Override
    public List<PlayGifItem> getPlayGifItems() {
        if (recyclerView != null) {
            FixGridLayoutManager manager = (FixGridLayoutManager) recyclerView.getLayoutManager();
            if (manager != null && adapter != null) {
                int min = manager.findFirstVisibleItemPosition();
                int max = manager.findLastVisibleItemPosition();
                if (min < 0) {
                    min = 0;
                }
                return min > max ? null : adapter.buildGifItems(recyclerView, min, max);
            }
        }
        return null;
    }

    /**
     * Supplies the request used by loadData; a null value is reported as a load error.
     */
    public abstract HttpProtocol getProtocol();

    /**
     * Called for a follow-item click with the current list and page.
     */
    public abstract void onOpusClick(ArrayList<OpusInfo> items, OpusInfo entity, int currentPage);
}
