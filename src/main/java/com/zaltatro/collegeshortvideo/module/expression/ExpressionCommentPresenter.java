/*
 * Drives the comment list under an expression detail page. onViewEvent binds a paging loader and a
 * LikeMeAdapter to views under the given root. switchTarget then fetches pages of comments for one
 * expression through CommentManager, so onViewEvent must run first. Each loaded page updates the
 * count label and posts a ReportEvent with the server total, which ExpressionDetailView listens
 * for. The presenter registers with EventBus when constructed, and unregisterEvents ends that
 * registration. A CommentSuccessEvent reloads the list, and a matching UserEvent invokes the
 * callback.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog;
import com.zaltatro.collegeshortvideo.module.expression.adapter.LikeMeAdapter;
import com.zaltatro.collegeshortvideo.module.player.comment.CommentListApi;
import com.zaltatro.collegeshortvideo.module.player.entity.CommentSuccessEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.ReportEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.SVCommentListResult;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.state.CommentPlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ExpressionCommentPresenter implements ViewListener {
    /**
     * Created once and changed by switchTarget. It carries the source from the constructor and the
     * current comment target, and it is handed to the reply dialogs and read back when
     * ReportEvents and UserEvents are matched.
     */
    private final CommentPlayerCache requestParams;
    private final Activity activity;
    private TextView commentCountView;
    private RecyclerView recyclerView;
    /**
     * Paired with each new comment id in switchTarget; ReportEvents read the type back from
     * requestParams rather than from this field.
     */
    private String commentType;
    private LikeMeAdapter adapter;
    private View rootView;
    private final CommentIdCallback callback;
    private CommentPageLoader commentLoader;
    /**
     * Built lazily by initLikeOperation and reused for every reply dialog afterwards.
     */
    private CommentDialog likeOperation;

    public ExpressionCommentPresenter(final Activity context, String commentType, int from, CommentIdCallback callback) {
        activity = context;
        requestParams = new CommentPlayerCache();
        requestParams.setFrom(from);
        this.commentType = commentType;
        this.callback = callback;
        // Pairs with unregisterEvents; until that call the bus keeps delivering
        // CommentSuccessEvent and UserEvent to this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewEvent(View view) {
        // Kept so getRootView can hide or show the whole comment area; it stays null until this
        // method runs.
        rootView = view;
        commentCountView = (TextView) ViewUtils.findView(view, R.id.i1);
        // The loader and adapter are created here, not in the constructor, so switchTarget and the
        // event handlers need this method to have run first.
        commentLoader = new CommentPageLoader(activity);
        commentLoader.setPullRefreshViewId(R.id.y3);
        commentLoader.setNormalViewId(R.id.y3);
        commentLoader.onViewEvent(view.findViewById(R.id.i2));
        commentLoader.getStatusView().setEmptyIconRes(R.drawable.a_8);
        // Tapping the empty or error placeholder only shows a toast while offline; when connected
        // it starts a full refresh.
        commentLoader.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    ToastUtils.makeText(activity, activity.getResources().getString(R.string.vw));
                } else {
                    commentLoader.refresh(true);
                }
            }
        });

        recyclerView = (RecyclerView) ViewUtils.findView(view, R.id.ac);
        recyclerView.setLayoutManager(new LinearPagerLayoutManager(activity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recycler, int newState) {
                // Paging is checked only when scrolling settles, not on every scroll step; the
                // strategy weighs the last visible position, the item count and hasNextPage.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int total_items = recycler.getLayoutManager().getItemCount();
                    int last_item = ((LinearPagerLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition();
                    if (null == commentLoader) return;
                    if (TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(last_item, total_items,
                            commentLoader.hasNextPage())) {
                        // Passing false skips the adapter clear in CommentPageLoader.loadPage, so
                        // the next page is appended to the rows already shown.
                        commentLoader.loadPage(false);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter = new LikeMeAdapter(activity));

        adapter.setOnItemClickListener(new LikeMeAdapter.OnHeaderClickListener() {
            @Override
            public void onRetryClick() {
                commentLoader.refresh(true);
            }

            @Override
            public void onItemClick(View itemView, int position) {
                // Only rows of view type 2 are cast to LikeMeUserEntity and open a reply; taps on
                // other row types do nothing.
                if (adapter.getItemViewType(position) == 2) {
                    sendReplyToUser((LikeMeUserEntity) adapter.getItem(position));
                }
            }
        });
        adapter.setTopMargin(AndroidUtils.dpToPxSystem(120.0F));

    }
    /**
     * Requests comments 20 per page for commentId, which switchTarget sets before each refresh. It
     * maps AbsPageDelegate's loading, empty and error states onto the adapter's own footer,
     * loading and error rows.
     */
    private class CommentPageLoader extends AbsPageDelegate {
        private String commentId = "";
        public CommentPageLoader(Activity activity) {
            super(activity,20);
        }

        @Override
        protected boolean isDataEmpty() {
            // loader.onViewEvent runs before the adapter is created, so a null adapter counts as
            // empty.
            return adapter == null || adapter.isEmpty();
        }

        public boolean isActive() {
            return !isActivityGone();
        }

        @Override
        public void loadPage(boolean refresh) {
            // A refresh of the first page clears the adapter first, so applyComments takes its
            // setData path and replaces rows instead of appending.
            if (refresh && adapter != null && getCurrentPage() + 1 == getFirstPageIndex()) {
                adapter.clear();
            }
            super.loadPage(refresh);
        }

        @Override
        public void onLoadMore() {
            // With no network this stops loading and shows a toast. Otherwise it loads the next
            // page only if hasNextPage allows it; if not,
            // loading stops with a toast.
            super.onLoadMore();
            if (!com.zaltatro.fanxing.core.common.utils.NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.makeTextWithGravity(getActivity(), R.string.vw, Gravity.CENTER);
                finishLoading();
            } else {
                if (commentLoader.hasNextPage()) {
                    commentLoader.loadPage(true);
                } else {
                    finishLoading();
                    ToastUtils.makeTextForResource(getActivity(), R.string.abt, 0);
                }
            }
        }

        @Override
        protected void loadData(PageItem page) {
            // With no network this ends loading, but it switches to the no-network state only for
            // the first page, so rows already shown stay when a later page fails.
            if (!com.zaltatro.fanxing.core.common.utils.NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.makeTextWithGravity(getActivity(), R.string.vw, Gravity.CENTER);
                finishLoading();
                if (page.isFirstPage()) {
                    onNoNetwork();
                }
            } else {
                loadCommentPage(page);
            }
        }

        @Override
        protected void showEmptyState() {
            // Sets the label to a zero count and posts a ReportEvent with 0, so
            // ExpressionDetailView also zeroes its stored count; resetPaging runs before the base
            // empty state.
            if (!isActivityGone()) {
                if (commentCountView != null) {
                    commentCountView.setText("评论 " + NumberFormatter.formatWanCount(0));
                }
                EventBus.getDefault().post(new ReportEvent(requestParams.getCommentType(), commentId, 0));
                if (adapter != null) adapter.showLoading();
                resetPaging();
                super.showEmptyState();
            }
        }

        @Override
        protected void showLoadFailed() {
            // The adapter shows its own error row; its retry click comes back through onRetryClick
            // as a full refresh.
            if (adapter != null) adapter.showLoadError();
            super.showLoadFailed();
        }

        @Override
        protected void showNetworkErrorState() {
            if (adapter != null) adapter.showLoadError();
            // Same error row as a failed load, so both failure kinds look alike in the list.
            super.showNetworkErrorState();
        }

        @Override
        protected void setRefreshing(boolean isFirstPage) {
            // Replaces the base refresh indicator without calling super: the adapter footer is
            // shown for first and later pages alike.
            if (adapter != null) adapter.showFooter();
        }
        private void loadCommentPage(final PageItem curPageItem) {
            // Every callback first checks isStale, so a response for a page the delegate has
            // invalidated, or one arriving after the activity is gone, changes nothing.
            CommentManager.getInstance(activity.getApplicationContext()).loadComments(commentId, curPageItem.getPage(), 20, new CommentListApi.JsonResponseCallback<SVCommentListResult>() {
                private boolean isStale() {
                    return isActivityGone() || curPageItem.isInvalid();
                }

                @Override
                public void onNetworkError() {
                    if (!isStale()) {
                        finishLoading();
                        // Unlike loadData's offline path, a network error here switches to the
                        // no-network state for any page, not just the first.
                        onNoNetwork();
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isStale()) {
                        if (curPageItem.isFirstPage()) {
                            // On the first page, error code -1 is handled as an empty result:
                            // loading is marked successful with 0 items and the empty state is
                            // shown. Any other code shows a toast and reports a load error. A
                            // failure on a later page only ends loading.
                            if (errorCode == -1) {
                                onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                                showEmptyState();
                            } else {
                                ToastUtils.makeText(getActivity(), "服务异常，请稍后重试");
                                onLoadError(isFromCache(), errorCode, errorMessage);
                            }
                        }
                        finishLoading();
                    }
                }

                @Override
                public void onParsed(SVCommentListResult result) {
                    if (!isStale()) {
                        // A null result, a null list or an empty list all count as no data; only
                        // the first page then shows the empty state.
                        if (result == null || result.getList() == null || (result.getList() != null && result.getList().size() <= 0)) {
                            if (curPageItem.isFirstPage()) {
                                showEmptyState();
                            }
                            finishLoading();
                        } else {
                            // Negative totals are clamped before they reach the label and the
                            // event; a count of -3 shows and is reported as 0.
                            if (result.count < 0) {
                                result.count = 0;
                            }
                            commentCountView.setText("评论 " + NumberFormatter.formatWanCount(result.count));
                            // Carries the server's total comment count, not this page's size.
                            EventBus.getDefault().post(new ReportEvent(requestParams.getCommentType(), commentId, result.count));
                            List<LikeMeUserEntity> list = result.getList();
                            if (list != null) {
                                applyComments(list);
                                // onLoadingSuccess receives the size of the page as sent, counted
                                // before applyComments drops duplicates.
                                onLoadingSuccess(list.size(), isFromCache(), getLastUpdateTime());
                            }
                        }
                    }
                }

            });
        }

        /**
         * An empty adapter, as after the first-page clear in loadPage, takes the page with
         * duplicates removed through setData. Otherwise it appends what removeDuplicateExcluding
         * returns for the rows already held and the new page; an empty page adds nothing.
         */
        private void applyComments(List<LikeMeUserEntity> list) {
            if (adapter.isEmpty()) {
                adapter.setData(AndroidUtils.removeDuplicate(list));
            } else if (!list.isEmpty()) {
                adapter.addData(AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), list));
            }
        }
    }
    /**
     * The dialog is created only once, but its source is read from requestParams on every call.
     */
    private void initLikeOperation() {
        if (likeOperation == null) {
            likeOperation = new CommentDialog(activity, 1);
        }
        likeOperation.setSource(2, requestParams.getSourceType());
    }
    /**
     * Must follow onViewEvent. The adapter gets the owner's user id, requestParams and the loader
     * get the new id, and then a refresh reloads from the first page; loadPage clears the old
     * rows.
     */
    public void switchTarget(String commentId, long userid) {
        adapter.setUserId(userid);
        requestParams.setCommentTarget(commentType,commentId);
        commentLoader.commentId = commentId;
        commentLoader.refresh(true);
    }

    public void sendReplyToUser(LikeMeUserEntity svComment) {
        // requireLogin gates both reply paths; when it returns false no dialog is created or
        // shown.
        if (AppNavigator.requireLogin(activity)) {
            initLikeOperation();
            likeOperation.showForReply(requestParams, svComment);
        }
    }

    public void sendReply(String id) {
        if (AppNavigator.requireLogin(activity)) {
            initLikeOperation();
            // Opens the dialog for a top-level comment on the given id instead of a reply to one
            // user.
            likeOperation.showForVideo(requestParams, id);
        }
    }
    /**
     * Any non-null CommentSuccessEvent reloads this list from the start, whichever target it was
     * posted for.
     */
    public void onEventMainThread(CommentSuccessEvent event) {
        if (event != null) {
            commentLoader.refresh(true);
        }
    }
    public void onEventMainThread(UserEvent event) {
        if (event != null) {
            // The callback runs only for event type 17, and only when both the category and the
            // target id match requestParams; it receives the current target id.
            if (event.eventType == 17) {
                if (String.valueOf(requestParams.getCategory()).equals(event.category) && requestParams.getTargetId().equals(event.targetId)) {
                    if (callback != null) {
                        callback.onCommentId(requestParams.getTargetId());
                    }
                }
            }
        }
    }
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    public View getRootView() {
        return rootView;
    }
    /**
     * Invoked with the current target id when a matching UserEvent arrives.
     */
    public interface CommentIdCallback {
        void onCommentId(String commentid);
    }
}
