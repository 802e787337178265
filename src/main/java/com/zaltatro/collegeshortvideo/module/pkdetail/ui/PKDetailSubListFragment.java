/*
 * Base for the contest detail tabs, which load their data lazily. loadData runs once, only after
 * the view exists and the tab is visible to the user, whichever of onCreateView and
 * setUserVisibleHint comes last. onCreateView inflates the root once and calls initFacade before
 * initViews, so subclasses can use their facade while wiring views. A shared scroll listener asks
 * the subclass's page loader for the next page and shows a one-time end-of-list toast. Subclasses
 * supply the layout, the views, the facade, the data load and the page loader.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.module.pkdetail.adapter.PkOpusAdapter;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

/**
 * 比赛详情页子Fragment
 */

public abstract class PKDetailSubListFragment extends BaseFragment {

    protected PkOpusAdapter adapter;
    protected FixGridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private View rootView;
    protected boolean viewCreated;
    protected boolean userVisible;
    protected boolean loadStarted;
    /**
     * Subclasses set this before a reload so the next result replaces the list; the rank list's
     * loader clears it once it has been used.
     */
    protected boolean refreshPending = false;
    /**
     * Limits the end-of-list toast to once per arrival at the bottom.
     */
    private boolean endHintShown = false;
    public abstract AbsPageDelegate getPageLoader();
    /**
     * On every scroll-state change, asks TwoThirdsRefreshStrategy whether the last visible
     * position, the item count and hasNextPage call for the next page. When idle at the bottom
     * with no next page it toasts once; any idle stop that can still scroll down resets the flag.
     */
    protected RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int total = PKDetailSubListFragment.this.layoutManager.getItemCount();
            int last =  PKDetailSubListFragment.this.layoutManager.findLastVisibleItemPosition();
            if (getPageLoader() != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(last, total, getPageLoader().hasNextPage()))
                getPageLoader().loadPage(true);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!PKDetailSubListFragment.this.recyclerView.canScrollVertically(1)) {
                    if (getPageLoader() !=null && !getPageLoader().hasNextPage() && !endHintShown) {
                        endHintShown = true;
                        ToastUtils.makeTextForResource(getContext(), R.string.abs, 0);
                    }
                } else {
                    endHintShown = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Only acts when hosted by PKDetailActivity, asking it to refresh its school list.
     */
    protected void notifyActivityLoading() {
        if (getActivity() instanceof PKDetailActivity) {
            ((PKDetailActivity)getActivity()).refreshSchools(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cached, so later calls return the same view without rerunning
        // initialization.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewCreated = true;
            initFacade();
            initViews(rootView, savedInstanceState);
            loadIfReady();
        }
        return rootView;
    }

    protected void loadIfReady() {
        // loadStarted limits this to one loadData call; subclasses reset it to load again.
        if (userVisible && viewCreated && !loadStarted) {
            loadStarted = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void loadData();
    protected abstract void initFacade();

    /**
     * Shows a cancelable confirm dialog; confirming opens a fixed web page through ACTION_VIEW
     * using the given context, and either button dismisses the dialog.
     */
    public static void showVoteLimitDialog(final Context context) {
        DialogUtils.showConfirmDialogCancelable(context, "音超投票", "1822专属票已投完，前往大赛主页继续投票",
                "确定", "取消", true, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        Uri uri = Uri.parse("http://activity.example/activity/yinchao2018/index.html?och=301");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

}
