/*
 * Shows a paged list of expression entries in a RecyclerView. It lists everyone's entries, with
 * pull-to-refresh, a publish button and a top-right link to the user's own list, or only the
 * current user's entries when the "extra_only_me" argument is true. onCreate builds the inner page
 * loader, onViewCreated wires the views and then starts a refresh deferred until resume. The
 * loader sends one HTTP request per page, by page number for the public list or by last seen
 * expression id for the own list, then parses the JSON reply and merges entries into the adapter.
 * The fields refreshing, pageIndex and lastExpressionId tie the loader's paging state to what the
 * adapter holds, and adapter observers restart paging from zero whenever the list empties.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.expression.adapter.ExpressionAdapter;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionCollectStatusRequest;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionPageRequest;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description 表白列表Fragment
 */

public class ExpressionListFragment extends BaseFragment {

    private ExpressionAdapter adapter;
    private ExpressionPageLoader pageLoader;
    private RecyclerView recyclerView;
    /**
     * Read from the fragment arguments in onCreate; it switches the request type, hides the
     * publish button, disables pull-to-refresh and lets the adapter show delete controls.
     */
    private boolean onlyMe;
    private View publishButton;
    /**
     * Blocks a second launch of the publish screen until onActivityResult sees request code 10000
     * and clears it, whatever the result code.
     */
    private boolean publishing = false;
    /**
     * The running publish-button animation, kept so it can be cancelled before the next one starts
     * and two animators never drive translationY at once.
     */
    private Animator footerAnimator;
    /**
     * Filled lazily from the session inside refreshList, and only while still empty.
     */
    private String userId = "";
    /**
     * Shared with the loader: set in onRefresh and cleared in the request's onFinish, it makes
     * isFullPage return true and changes how updateList merges results.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onlyMe = getArguments().getBoolean("extra_only_me", false);
        }
        // The loader must exist here because onViewCreated, which runs later, configures it
        // through initViews.
        pageLoader = new ExpressionPageLoader(getActivity());
        // The "my posts" link is added only for the public list and only when the host activity
        // can hold a top-right view; tapping it opens login when logged out, otherwise the same
        // list in only-me mode.
        if (!onlyMe && getActivity() instanceof BaseUIActivity) {
            TextView topRight = new TextView(getActivity());
            int padding = AndroidUtils.dpToPx(getActivity(), 15f);
            topRight.setTextColor(0xffffffff);
            topRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            topRight.setPadding(padding, 0, padding, 0);
            topRight.setText("我发布的");
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(getContext());
                    } else {
                        AppNavigator.openExpressionList(getActivity(), true);
                    }
                }
            });
            ((BaseUIActivity) getActivity()).setTopRightView(topRight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        refreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility hint follows the start/stop lifecycle, so the fragment reports itself visible
        // exactly while started.
        setUserVisibleHint(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setUserVisibleHint(false);
    }

    private void refreshList() {
        // Resetting the page index before refresh makes the first request ask for page 0 and, in
        // only-me mode, sends an empty last id.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userId) && UserSession.isLoggedIn() && UserSession.getCurrentUser() != null) {
                    userId = String.valueOf(UserSession.getCurrentUser().getUserId());
                }
                if (pageLoader != null) {
                    pageLoader.resetPageIndex();
                    pageLoader.refresh(true);
                }
            }
        };
        // waitUntilOnResume returns false when the task was not queued for resume, in which case
        // the refresh runs at once.
        if (!waitUntilOnResume("lazyRefresh", task)) {
            task.run();
        }
    }

    private void initViews(final View root) {
        // The normal and pull-refresh views share one id, so the same view acts as both.
        pageLoader.setNormalViewId(R.id.y3);
        pageLoader.setPullRefreshViewId(R.id.y3);
        pageLoader.setPullToRefreshEnabled(!onlyMe);
        pageLoader.onViewEvent(root.findViewById(R.id.i3));
        recyclerView = (RecyclerView) ViewUtils.findView(root, R.id.ac);
        recyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the item at layout position 0 gets a 15dp top gap; the others keep zero
                // offsets.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (position == 0) {
                    outRect.top = AndroidUtils.dpToPx(view.getContext(), 15f);
                }
            }
        });
        adapter = new ExpressionAdapter(this);
        recyclerView.setAdapter(adapter);
        // Both a full change and a removal check emptiness: an empty list (for example after
        // deleting the last item) reloads from page 0, otherwise the local count is updated and
        // the content view is forced visible.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.isEmpty()) {
                    pageLoader.resetPageIndex();
                    pageLoader.refresh(true);
                } else {
                    adapter.updateLocalCount();
                    pageLoader.getStatusView().showContent();
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (adapter.isEmpty()) {
                    pageLoader.resetPageIndex();
                    pageLoader.refresh(true);
                } else {
                    adapter.updateLocalCount();
                    pageLoader.getStatusView().showContent();
                }
            }
        });
        adapter.setRecyclerView(recyclerView);
        adapter.onStart();
        adapter.setItemClickListener(new ExpressionAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The entity is read from a view tag, and a missing tag means the click does
                // nothing.
                ExpressionEntity entity = (ExpressionEntity) view.getTag(R.id.f);
                if (entity != null) {
                    BiController.getInstance().dispatch(TrackEvent.event14100);
                    AppNavigator.openExpressionDetail(getActivity(), entity, false);
                }
            }

            @Override
            public void onItemClick() {
                if (pageLoader != null) {
                    pageLoader.refresh(true);
                }
            }
        });
        // Delete controls stay hidden in the public list and are only allowed in only-me mode.
        adapter.setAlwaysHiddenDelete(!onlyMe);
        publishButton = ViewUtils.findView(root, R.id.ic);
        publishButton.setVisibility(onlyMe ? View.GONE : View.VISIBLE);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped before any login or publishing check.
                if (!ClickUtils.isFastClick()) {
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(getActivity());
                    } else {
                        if (!publishing) {
                            publishing = true;
                            BiController.getInstance().dispatch(TrackEvent.event14105);
                            SVFragContainerActivity.startFragContainerForResultFromFragment(ExpressionListFragment.this, ExpressionPublishFragment.class, "表白", new Bundle(), 10000);
                        }
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds the delta of the last onScrolled call, so on reaching idle the fragment knows
            // whether the final movement was upward (negative).
            private int lastDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Dragging slides the publish button out; idling after an upward scroll
                        // slides it back.
                        hideFooter();
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (lastDy < 0) {
                            showFooter();
                        }

                        // When the list can no longer scroll down at idle, the loader is switched
                        // into load-more, which fetches the next page.
                        if (pageLoader != null && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                            pageLoader.setLoadingMore(true);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastDy = dy;
            }
        });
    }

    private Animator createHideAnimator() {
        // Starting from the current translationY lets a hide that interrupts a half-finished show
        // continue smoothly down to 180dp below the rest position.
        return ObjectAnimator.ofFloat(publishButton, "translationY", publishButton.getTranslationY(), AndroidUtils.dpToPx(getActivity(), 180f));
    }

    private Animator createShowAnimator() {
        return ObjectAnimator.ofFloat(publishButton, "translationY", publishButton.getTranslationY(), 0);
    }

    private void hideFooter() {
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }
        footerAnimator = createHideAnimator();
        footerAnimator.start();
    }

    private void showFooter() {
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }
        footerAnimator = createShowAnimator();
        footerAnimator.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onLoginSuccess() {
        // The list depends on who is logged in, so a login or logout clears the items and reloads
        // from page 0.
        if (adapter != null) {
            adapter.clear();
            refreshList();
        }
    }

    @Override
    public void onLogout() {
        if (adapter != null) {
            adapter.clear();
            refreshList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the publish screen's request code is handled; a returned entry is marked local and
        // inserted at the top instead of refetching the page.
        if (requestCode == 10000) {
            publishing = false;
            if (resultCode == Activity.RESULT_OK) {
                ExpressionEntity entity = data.getParcelableExtra("data");
                entity.isLocal = true;
                adapter.insertItem(0, entity);
            }
        }
    }

    @Override
    protected boolean filterRecordFo() {
        return true;
    }

    /**
     * Restores the default empty-state text and icon and removes the retry listeners that
     * setupRetryView may have installed; called from resetPaging.
     */
    private void resetTopBar() {
        pageLoader.getStatusView().setEmptyText(getActivity().getString(R.string.abs));
        pageLoader.getStatusView().setEmptyIconRes(R.drawable.a_8);
        pageLoader.getStatusView().setButtonText("");
        pageLoader.getStatusView().setButtonClickListener((View.OnClickListener) null);
        pageLoader.getStatusView().setPlaceholderClickListener((View.OnClickListener) null);
    }

    /**
     * After a failed load, tapping the placeholder retries only while a network is connected,
     * otherwise it shows a toast.
     */
    private void setupRetryView() {
        pageLoader.getStatusView().setButtonText("");
        pageLoader.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                        ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                    } else {
                        pageLoader.refresh(true);
                    }
                }
            }
        });
        pageLoader.getStatusView().setButtonClickListener((View.OnClickListener) null);
    }

    private class ExpressionPageLoader extends AbsPageDelegate {

        /**
         * Post-incremented on each loadPage call and stepped back, never below 0, on failure or an
         * empty page. Example: after pages 0 and 1 it is 2; loading page 2 makes it 3, and an
         * empty reply sets it back to 2, so the next load asks for page 2 again.
         */
        private int pageIndex = 0;
        /**
         * Cursor for only-me mode, set to the id of the last entity parsed from each reply and
         * cleared by resetPageIndex.
         */
        private String lastExpressionId = "";
        private HttpProtocol currentRequest;
        private boolean loading;

        public ExpressionPageLoader(Activity activity) {
            super(activity, 0);
        }

        @Override
        public void onRefresh() {
            BiController.getInstance().dispatch(TrackEvent.event14104);
            refreshing = true;
            resetPageIndex();
            super.onRefresh();
        }

        @Override
        public void loadPage(boolean refresh) {
            // While a request is in flight, further loadPage calls are ignored entirely, so
            // pageIndex is not advanced twice; onFinish clears the flag.
            if (loading) return;
            setCurrentPage(pageIndex++);
            super.loadPage(refresh);
        }

        @Override
        public boolean isDataEmpty() {
            // A loader created before the adapter treats the list as empty.
            return adapter == null ? true : adapter.isEmpty();
        }

        public boolean isDetached() {
            return isActivityGone();
        }

        @Override
        public void onLoadMore() {
            BiController.getInstance().dispatch(TrackEvent.event14103);
            // Without a next page the load-more state is simply finished, so no request is sent.
            if (!hasNextPage()) {
                finishLoading();
            } else {
                super.onLoadMore();
            }
        }

        @Override
        public void resetPaging() {
            resetTopBar();
            super.resetPaging();
        }

        @Override
        protected void setRefreshing(boolean isFirstPage) {
            // On the first page or during a refresh, the "no more" marker already in the list
            // disables load-more, otherwise a next page is assumed; loads of later pages disable
            // load-more while they run.
            if (isFirstPage || refreshing) {
                if (adapter.getDataList().contains(ExpressionAdapter.noMoreEntity)) { // 包含已加载完成，不能继续加载更多
                    setLoadMoreEnabled(false);
                } else {
                    setHasNextPage(true);
                }
            } else {
                setLoadMoreEnabled(false);
            }
        }

        @Override
        protected void loadData(PageItem page) {
            // Any earlier request is cancelled so only the latest one can deliver results.
            loading = true;
            if (currentRequest != null) currentRequest.cancel();
            if (onlyMe) {
                requestFromLastId(lastExpressionId, requestCallback);
            } else {
                requestPage(page.getPage(), requestCallback);
            }
        }

        @Override
        protected boolean isFullPage(int loadedPageSize) {
            // During a refresh every result counts as a full page, so a short refresh reply does
            // not end paging.
            if (refreshing) {
                return true;
            } else {
                return super.isFullPage(loadedPageSize);
            }
        }

        /**
         * A reply counts as success only with status 1; a missing data array gives an empty list.
         * Entries that fail to parse are skipped, and any JSON exception is reported as failure
         * code 0.
         */
        private HttpProtocol.ResponseCallback requestCallback = new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String string) {
                List<ExpressionEntity> entities = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(string);
                    int status = json.optInt("status");
                    JSONArray array = json.optJSONArray("data");
                    if (status == 1) {
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                ExpressionEntity entity = ExpressionEntity.parse(array.getJSONObject(i));
                                if (entity != null) {
                                    entities.add(entity);
                                    lastExpressionId = entity.expression_id;
                                }
                            }
                        }
                        // The adapter is updated before onLoadingSuccess so the base delegate sees
                        // the merged data when it decides on empty or content state.
                        updateList(entities);
                        onLoadingSuccess(entities.size(), isFromCache(), getLastUpdateTime());
                    } else {
                        onFail(0, "status code is 0");
                    }
                } catch (Exception ex) {
                    onFail(0, "解析错误");
                }
            }

            @Override
            public void onFail(Integer what, String message) {
                setupRetryView();
                onLoadError(isFromCache(), what, message);
                // Stepping back means the next attempt requests the same page that just failed.
                pageIndex = Math.max(0, pageIndex - 1);
            }

            @Override
            public void onNetworkError() {
                setupRetryView();
                onNoNetwork();
                pageIndex = Math.max(0, pageIndex - 1);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure and releases the loading guard and the refresh
                // mode together.
                loading = false;
                refreshing = false;
            }
        };

        private void requestPage(int page, HttpProtocol.ResponseCallback callback) {
            currentRequest = new ExpressionPageRequest(getActivity());
            ((ExpressionPageRequest) currentRequest).loadPage(page, callback);
        }

        private void requestFromLastId(String last, HttpProtocol.ResponseCallback callback) {
            currentRequest = new ExpressionCollectStatusRequest(getActivity());
            ((ExpressionCollectStatusRequest) currentRequest).requestCollectStatus(last, callback);
        }

        public void resetPageIndex() {
            pageIndex = 0;
            lastExpressionId = "";
        }

        /**
         * Three cases: an empty adapter takes the deduplicated list. A refresh with fewer than 3
         * items inserts at the top whatever survives removeDuplicateExcluding against the current
         * items, while 3 or more replace everything. A load-more appends the filtered items, or
         * adds the "no more" marker when the page is empty.
         */
        public void updateList(List<ExpressionEntity> list) {
            if (adapter.isEmpty()) {
                adapter.setData(AndroidUtils.removeDuplicate(list));
            } else if (refreshing) {
                if (list.size() < 3) {
                    List<ExpressionEntity> oldList = adapter.getDataList();
                    List<ExpressionEntity> dataList = AndroidUtils.removeDuplicateExcluding(oldList, list);
                    adapter.insertItems(0, dataList);
                } else {
                    adapter.setData(AndroidUtils.removeDuplicate(list));
                }
                // A non-empty refresh removes the "no more" marker and turns paging back on, since
                // newer entries may sit ahead of the old end.
                if (!list.isEmpty()) {
                    adapter.removeItem(ExpressionAdapter.noMoreEntity);
                    setHasNextPage(true);
                    setLoadMoreEnabled(true);
                }
            } else {
                if (list.isEmpty()) { //没有更多
                    adapter.addNoMoreItem();
                } else {
                    List<ExpressionEntity> oldList = adapter.getDataList();
                    List<ExpressionEntity> dataList = AndroidUtils.removeDuplicateExcluding(oldList, list);
                    adapter.addData(dataList);
                }
            }
            // An empty page does not advance paging: pageIndex moves back so the same page number
            // is asked for next time.
            if (list.isEmpty()) {
                pageIndex = Math.max(0, pageIndex - 1);
            }
        }
    }

}
