/*
 * Shared base for the audio detail list fragments. It inflates the layout once, calls initViews,
 * and starts loadInitialData a single time, once the page is both created and visible. A common
 * scroll listener asks the subclass's page delegate for the next page, shows an end-of-list hint
 * and switches adapter autoplay on or off. Resume, pause, the visible hint, scrolling and handler
 * messages all report visibility through the onVisibleStateChanged hook.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.module.audiocollection.adapter.OpusListAdapter;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * @description 音频详情页 -- 热门（最热）/最新 Fragment
 */
public abstract class AudioSubListFragment extends BaseFragment {
    /**
     * Created in onCreate; onDestroy removes all of its pending messages.
     */
    protected FragmentHandler fragmentHandler;
    protected RecyclerView recyclerView;
    protected FixGridLayoutManager layoutManager;
    protected OpusListAdapter adapter;
    private View rootView;

    protected boolean visibleToUser;
    protected boolean viewCreated;
    protected boolean dataLoaded;
    /**
     * Limits the end-of-list hint to one toast for each stay at the bottom.
     */
    private boolean scrollHintShown = false;
    /**
     * Counts scroll callbacks with vertical movement and is zeroed whenever scrolling stops.
     */
    private int scrollCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHandler = new FragmentHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibleStateChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibleStateChanged(false);
    }

    /**
     * 静态内部类
     * 包含Fragment弱引用
     */

    public static class FragmentHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the fragment in memory. Messages
         * that arrive after it has been collected are dropped.
         */
        private final WeakReference<AudioSubListFragment> fragmentRef;

        public FragmentHandler(AudioSubListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioSubListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // A message with what 1 reports the page as visible; other codes are ignored.
                    case 1:
                        fragment.onVisibleStateChanged(true);
                        break;
                }
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards, so initViews and the
        // first loadIfReady run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewCreated = true;
            initViews(rootView, savedInstanceState);
            loadIfReady();
        }
        return rootView;
    }

    private void loadIfReady() {
        // All three flags must hold. If the page becomes visible before the view exists, loading
        // waits for onCreateView; if the view is created while hidden, it waits for
        // setUserVisibleHint(true). dataLoaded stops any repeat.
        if (visibleToUser && viewCreated && !dataLoaded) {
            dataLoaded = true;
            loadInitialData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before loadIfReady so that a page that just became visible, and
        // already has its view, loads at once.
        visibleToUser = isVisibleToUser;
        onVisibleStateChanged(isVisibleToUser);
        loadIfReady();
    }

    /**
     * Empty hook for subclasses. It receives true on resume, on idle scroll and on handler message
     * 1, false on pause and while scrolling, and the new flag from setUserVisibleHint.
     */
    public void onVisibleStateChanged(boolean visibleStateChanged) {

    }

    public abstract AbsPageDelegate getRefresher();

    protected abstract int getLayoutId();

    protected abstract void initViews(View parent, Bundle savedInstanceState);

    protected abstract void loadInitialData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // A null token removes every pending callback and message of this handler.
        fragmentHandler.removeCallbacksAndMessages(null);
    }

    protected RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        // On every scroll state change, TwoThirdsRefreshStrategy checks the last visible position,
        // the item count and hasNextPage; if it allows, the next page is requested with
        // loadPage(true).
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
            super.onScrollStateChanged(recyclerView, i);
            int total = layoutManager.getItemCount();
            int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            if (getRefresher() != null) {
                boolean allowToNext = TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisiblePos, total, getRefresher().hasNextPage());
                if (allowToNext) {
                    getRefresher().loadPage(true);
                }
            }
            if (i == RecyclerView.SCROLL_STATE_IDLE) {
                // When idle at the bottom with no next page, the hint toast shows once. Leaving
                // the bottom re-arms it.
                if (!AudioSubListFragment.this.recyclerView.canScrollVertically(1)) {//滚动到底部
                    if (getRefresher() != null && !getRefresher().hasNextPage() && !scrollHintShown) {
                        scrollHintShown = true;
                        ToastUtils.makeTextForResource(getContext(), R.string.abt, 0);
                    }
                } else {
                    scrollHintShown = false;
                }
            }

            // Autoplay is on only while the list is idle. Dragging or settling turns it off and
            // reports the page as not visible.
            if (i == RecyclerView.SCROLL_STATE_IDLE) {
                scrollCount = 0;
                adapter.setAutoPlay(true);
                onVisibleStateChanged(true);
            } else {
                adapter.setAutoPlay(false);
                onVisibleStateChanged(false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolling with only horizontal movement is not counted.
            if (dy != 0) {
                scrollCount++;
            }
        }
    };

}
