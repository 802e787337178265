/*
 * Shows a landmark's opuses in a three-column grid with paged loading, and implements the list
 * view contract. showLandmark stores the landmark, clears the grid and asks the paging helper to
 * refresh. The helper's loadData asks the presenter for a page of that landmark, and the presenter
 * answers through showOpuses or showError. The pendingRefresh flag, set when a first page starts,
 * makes the next result replace the grid instead of appending to it. Tapping a tile opens the
 * player on the whole loaded list and sends a tracking event.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.decoration.ThreeColumnSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LandMarkListView implements LandMarkContract.LandMarkViewContract {

    RecyclerView recyclerView;

    GridLayoutManager layoutManager;

    View listContainer;

    View emptyContainer;

    private OpusAdapter adapter;
    /**
     * Set by beginFirstPageLoad and cleared by the next showOpuses or showError, so only a
     * first-page result replaces the tiles.
     */
    private boolean pendingRefresh = false;
    private final Context appContext;
    private final Facade facade;
    private LandMarkContract.PageRequestListener presenter;
    private PagingHelper pager;
    /**
     * Keeps the end-of-list toast from repeating while the grid stays at its bottom; it is cleared
     * once the grid can scroll down again.
     */
    private boolean toastShown = false;
    private LandMarkEntity currentLandmark;

    private class PagingHelper extends AbsPageDelegate {

        public PagingHelper(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void beginFirstPageLoad() {
            pendingRefresh = true;
            super.beginFirstPageLoad();
        }

        @Override
        public boolean isDataEmpty() {
            return adapter.hasNoOpuses();
        }

        @Override
        public boolean isActivityAlive() {
            return !facade.isFinishing();
        }

        @Override
        public void onLoadMore() {
            // Without a next page, the load-more state is closed at once and a toast is shown; no
            // request is made.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(getActivity(), R.string.abt, Toast.LENGTH_SHORT);
            } else {
                super.onLoadMore();
            }
        }

        @Override
        protected void loadData(PageItem pageForLoad) {
            // showLandmark must have run first, because the page is requested for
            // currentLandmark's id.
            presenter.onPageRequested(currentLandmark.getLandmark_id(), pageForLoad.getPage());
        }
    }

    public LandMarkListView(Activity activity, final Facade facade) {
        this.appContext = activity.getApplicationContext();
        this.facade = facade;
        this.adapter = new OpusAdapter(activity) {
            @Override
            public void bindHolder(OpusViewHolder holder, int position) {
                super.bindHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped position is read at click time from the layout params. The
                        // player gets that index, the value 135 under "key.from", a page label and
                        // the full loaded list.
                        int pos = ((RecyclerView.LayoutParams)v.getLayoutParams()).getViewLayoutPosition();

                        Bundle bundle = new Bundle();
                        bundle.putInt("key.position", pos);
                        bundle.putInt("key.from", 135);
                        bundle.putString("key.player.activity.fo","地标详情页");

                        AppNavigator.openPlayer(appContext, bundle, adapter.opuses);
                        BiController.getInstance().trackSync(new ItemStatEvent(appContext, TrackEvent.event13731)
                                .setSvar1Value(currentLandmark.getLandmark_name()));
                    }
                });
            }
        };
        this.pager = new PagingHelper(activity);
    }

    @Override
    public void onViewEvent(View root) {

        recyclerView = (RecyclerView) root.findViewById(R.id.ja);
        recyclerView.setLayoutManager(layoutManager = new FixGridLayoutManager(
                LandMarkListView.this.appContext, 3
        ));
        recyclerView.setHasFixedSize(true);
        //load more
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On every scroll state change, the strategy gets the last visible position and
                // the item count, and a next-page load starts when the strategy allows it.
                final int lastItem = recyclerView.getLayoutManager().getItemCount();
                final int lastVisibleCount = layoutManager.findLastVisibleItemPosition();
                if (pager != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleCount, lastItem,
                        pager.hasNextPage())) {
                    pager.loadPage(true);
                }
                //滑到底部且没有更多数据时弹出toast
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This runs only once scrolling has stopped. toastShown resets as soon as the
                    // grid can scroll down again, so each arrival at the bottom shows the toast at
                    // most once.
                    if (!LandMarkListView.this.recyclerView.canScrollVertically(1)) {
                        if (pager != null && !pager.hasNextPage() && !toastShown) {
                            toastShown = true;
                            ToastUtils.makeTextForResource(
                                    appContext,
                                    R.string.abt,
                                    Toast.LENGTH_SHORT
                            );
                        }
                    } else {
                        toastShown = false;
                    }
                }
            }
        });

        recyclerView.addItemDecoration(new ThreeColumnSpacingDecoration(
                AndroidUtils.getOneDpInPx(appContext))
        );

        recyclerView.setAdapter(adapter);

        listContainer = root.findViewById(R.id.qq);
        emptyContainer = root.findViewById(R.id.y9);

        // The pager is bound to the grid's id so its status view can stand in for the grid. A
        // placeholder tap forces a refresh of the current landmark.
        pager.setNormalViewId(R.id.ja);
        pager.onViewEvent(root);
        pager.getStatusView().setEmptyText(appContext.getString(R.string.ax));
        pager.getStatusView().setEmptyIconRes(R.drawable.a_8);
        pager.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.refresh(true);
            }
        });
    }

    @Override
    public void setPresenter(LandMarkContract.PageRequestListener p) {
        this.presenter = p;
    }

    /**
     * 根据顶部高度设置列表和空白页面的高度
     *
     * @param pos 高度
     */
    @Override
    public void setTopHeight(int pos) {
        ViewGroup.LayoutParams params = listContainer.getLayoutParams();
        // Both containers fill the screen below the header; for example, a real screen height of
        // 1920 and pos 600 make each one 1320 tall.
        params.height = AndroidUtils.getRealScreenHeight(appContext) - pos;
        listContainer.setLayoutParams(params);

        params = emptyContainer.getLayoutParams();
        params.height = AndroidUtils.getRealScreenHeight(appContext) - pos;
        emptyContainer.setLayoutParams(params);
    }

    @Override
    public void showLandmark(LandMarkEntity landmark) {
        currentLandmark = landmark;
        // Clearing first keeps the previous landmark's tiles from showing while the new first page
        // loads.
        adapter.clearItems();
        pager.refresh(true);
    }

    @Override
    public void showOpuses(List<OpusInfo> datas, boolean isRefresh, long lastUpdateTime) {
        // Example: a first page of 12 replaces the grid, and a later page of 12 grows it to 24.
        // The page size is then passed to the pager with the refresh flag and the update time.
        if (pendingRefresh) {
            pendingRefresh = false;
            adapter.setOpuses(datas, true);
        } else {
            adapter.setOpuses(datas, false);
        }

        pager.onLoadingSuccess(datas.size(), isRefresh, lastUpdateTime);
    }

    @Override
    public void showError(boolean isRefresh, int errorCode, String errorMessage) {

        // A failed load cancels the pending replace; negative codes, such as the presenter's -1,
        // go to the no-network state.
        pendingRefresh = false;
        if (errorCode < 0) {
            pager.onNoNetwork();
        } else {
            pager.onLoadError(isRefresh, errorCode, errorMessage);
        }
    }

    static final class OpusViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;

        TextView titleView;

        TextView likesView;

        public OpusViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.k1);
            titleView = (TextView) itemView.findViewById(R.id.k2);
            likesView = (TextView) itemView.findViewById(R.id.k3);
        }
    }

    /**
     * The tile size is computed once from the screen width, and the same size drives image URL
     * adaptation and the Glide target size.
     */
    static class OpusAdapter extends RecyclerView.Adapter<OpusViewHolder> {

        private final List<OpusInfo> opuses = new ArrayList<>();
        private final Activity activity;

        private final int itemWidth;
        private final int itemHeight;
        private final String itemSize;

        @Override
        public void onBindViewHolder(OpusViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(OpusViewHolder holder, int position) {
            OpusInfo info = opuses.get(position);
            holder.titleView.setText(info.title);
            holder.likesView.setText(String.valueOf(info.likes));
            // Picks the cover URL. A non-empty GIF cover wins, and it is resized through
            // ImageUrlHelper only when the whole URL matches the http-and-image-extension pattern;
            // otherwise it is used as is. If there is no GIF cover, the list cover is resized.
            // With neither, the URL stays empty.
            String url = "";
            if (!TextUtils.isEmpty(info.getGif_cover())) {
                url = info.getGif_cover();
                if (url.matches("^http.*(.jpg|.jpeg|.png|.bmp)")) {
                    url = ImageUrlHelper.adaptImageUrl(url, itemSize);
                }
            } else if (!TextUtils.isEmpty(info.getListShowCover())) {
                url = ImageUrlHelper.adaptImageUrl(info.getListShowCover(), itemSize);
            }
            // getSize is overridden to report the parsed tile size, so Glide loads at that size
            // instead of waiting for the ImageView to be measured.
            final int[] target = new int[2];
            parseTargetSize(target, itemSize);
            (activity == null ?
                    Glide.with(holder.itemView.getContext()) :
                    Glide.with(activity)
            ).asDrawable()
                    .load(url)
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(BgIconDrawable.createWithColor("#10FFFFFF",
                            R.drawable.a9m, 1f)))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(500))
                    .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(holder.coverView) {
                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            cb.onSizeReady(target[0], target[1]);
                        }
                    });

        }

        /**
         * Parses a "WxH" string into target[0] and target[1]; for example, "359x479" gives 359 and
         * 479. Any parse failure or missing part falls back to 373 by 497.
         */
        private static void parseTargetSize(int[] target, String tParam) {
            try {
                final String[] splits = tParam.split("x");
                target[0] = Integer.parseInt(splits[0]);
                target[1] = Integer.parseInt(splits[1]);
            } catch (Exception e) {
                target[0] = 373;
                target[1] = 497;
            }
        }

        public OpusAdapter(Activity activity) {
            this.activity = activity;

            // Example: on a 1080 px screen where 1 dp is 3 px, the width is (1080 - 3) / 3 = 359.
            // The height is 359 * 4 / 3 + 0.5 = 479.17, truncated to 479, so itemSize is
            // "359x479".
            itemWidth = (int) ((AndroidUtils.getScreenWidth(activity) - AndroidUtils.getOneDpInPx(activity)) / 3.f);
            itemHeight = (int) (itemWidth * 4 / 3.f + 0.5f);
            itemSize = String.format(Locale.getDefault(), "%dx%d", itemWidth, itemHeight);

        }

        @Override
        public int getItemCount() {
            return opuses.size();
        }

        @Override
        public OpusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.b7, parent, false);
            // Each inflated tile is forced to the computed size, which matches the size used for
            // its image request.
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            return new OpusViewHolder(root);
        }

        void clearItems() {
            opuses.clear();
            notifyDataSetChanged();
        }

        /**
         * clear is true only for a first-page result, as decided by pendingRefresh.
         */
        void setOpuses(List<OpusInfo> datas, boolean clear) {
            if (clear) {
                opuses.clear();
            }
            opuses.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * The paging helper uses this as its isDataEmpty check.
         */
        boolean hasNoOpuses() {
            return opuses.isEmpty();
        }

    }
}
