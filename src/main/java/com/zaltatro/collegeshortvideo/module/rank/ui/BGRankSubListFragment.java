/*
 * Abstract base for rank sub-lists shown in a two-column grid. It loads data lazily and at most
 * once per instance, only when both the view exists and the fragment is visible to the user.
 * onCreateView inflates and sets up the view once, calling getLayoutId, initViews, then its own
 * list setup and setupContent, in that order. Subclasses also supply loadData and the page
 * controller, which the scroll listener uses to load more pages and to decide when to show a
 * single end-of-list toast.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.module.rank.adapter.BGRankVideoAdapter;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.AbsFragment;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public abstract class BGRankSubListFragment extends AbsFragment {
    /**
     * 加载状态
     */
    protected boolean loading = false;
    /**
     * 预览视频
     */
    protected RecyclerView recyclerView;
    /**
     * 预览视频的Layout
     */
    protected FixGridLayoutManager layoutManager;

    protected BGRankVideoAdapter adapter;
    protected String school;
    protected int gender;
    /**
     * Stops the end-of-list toast from repeating while the list stays at the bottom. It is reset
     * once the list can scroll down again.
     */
    private boolean endToastShown = false;

    /**
     * 是否显示
     */
    protected boolean userVisible;
    /**
     * View是否已创建好，对应setUserVisibleHint
     */
    protected boolean viewCreated;
    /**
     * 数据是否已加载完成，保证相同页面只加载一次数据
     * 对应setUserVisibleHint
     */
    protected boolean dataLoaded;

    /**
     * 上拉加载更多
     */
    protected RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int totalItem = layoutManager.getItemCount();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // TwoThirdsRefreshStrategy decides from the last visible position, the total item
                // count and hasNextPage whether to request the next page.
                if (getPageController() != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisible, totalItem, getPageController().hasNextPage())) {
                    getPageController().loadPage(true);
                }
                // canScrollVertically(+1) being false means the list is at its bottom. The toast
                // then appears only when no next page remains and it has not been shown yet.
                if (!BGRankSubListFragment.this.recyclerView.canScrollVertically(+1)) {
                    if (getPageController() != null && !getPageController().hasNextPage() && !endToastShown) {
                        endToastShown = true;
                        ToastUtils.makeTextForResource(BGRankSubListFragment.this.getContext(),
                                R.string.abs, Toast.LENGTH_SHORT);
                    }
                } else {
                    endToastShown = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to "" and 0. With no arguments at all, school stays null.
            school = bundle.getString("extra_school", "");
            gender = bundle.getInt("extra_gender", 0);
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls return the cached view without
        // running setup or loading again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // viewCreated is set before loadIfVisible, so a fragment that is already visible loads
            // right here.
            viewCreated = true;
            // initViews runs before initRecyclerView, so on this first pass recyclerView and
            // layoutManager are still null inside it. setupContent runs after both and can use
            // them.
            initViews();
            initRecyclerView();
            setupContent(rootView, savedInstanceState);
            loadIfVisible();
        }
        return rootView;
    }

    /**
     * 初始化视频列表
     */
    private void initRecyclerView() {
        layoutManager = new FixGridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        // 添加间隔
        recyclerView.addItemDecoration(new SpacingDecoration());
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration() {
            super();
            spacing = AndroidUtils.dpToPx(getContext(), 10.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets a bottom and a left gap. Items in odd positions also get a right
            // gap. For example, with 10dp spacing, position 0 has a left gap of 10 and a right gap
            // of 0, and position 1 has a left gap of 10 and a right gap of 10. Across a row, this
            // gives 10dp at the left edge, 10dp between the items and 10dp at the right edge.
            int position = parent.getChildLayoutPosition(view); // item position
            outRect.top = 0;
            outRect.bottom = spacing;
            outRect.left = spacing;
            if (position % 2 == 0) {
                outRect.right = 0;
            } else {
                outRect.right = spacing;
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadIfVisible() {
        // dataLoaded is set before loadData runs, so any later visibility change or view creation
        // cannot trigger a second load.
        if (userVisible && viewCreated && !dataLoaded) {
            this.dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Becoming hidden only records the flag. Nothing is unloaded.
        if (isVisibleToUser) {
            loadIfVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    protected abstract void setupContent(View rootView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void loadData();

    public abstract AbsPageDelegate getPageController();
}
