/*
 * Shows a full-screen dialog that lists the comments of one video, loading them page by page and
 * letting a logged-in user comment or reply. showComments stores the video id, refreshes the inner
 * CommentPager and shows the window. The pager checks the network, asks CommentManager for a page
 * of 20, merges the result into comments, hands the adapter a copy, updates the count label and
 * posts a ReportEvent. Scrolling to the end queues a load-more that starts once scrolling stops,
 * and scrollTopAfterLoad decides whether a finished load jumps back to the top. A
 * CommentSuccessEvent received over EventBus while the window is attached reloads from the first
 * page.
 */
package com.zaltatro.collegeshortvideo.module.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.adapter.ReplyListAdapter;
import com.zaltatro.collegeshortvideo.module.player.comment.CommentListApi;
import com.zaltatro.collegeshortvideo.module.player.entity.CommentSuccessEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.ReportEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.SVCommentListResult;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.list.PullRefreshDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 评论列表弹窗
 */
public class CommentDialog extends Dialog implements View.OnClickListener
{
    /* 评论内容 */
    protected List<LikeMeUserEntity> comments = new ArrayList<LikeMeUserEntity>();
    /**
     * Passed to the adapter and to the sender dialog, and read for the source type and comment
     * type that are reported with each load.
     */
    private PlayerCache cacheService;
    // 评论输入弹窗
    private com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog commentSender;
    /* UI相关 */
    private ListView listView;
    /**
     * Shows the server's total in the form NumberFormatter.formatWanCount produces, and is set to
     * 0 whenever the empty state is shown.
     */
    private TextView commentCountView;
    /* ListView列表适配器及分页加载相关 */
    private ReplyListAdapter adapter;
    /**
     * Paging delegate built in initViews; its loadData and requestPage fetch each page, and its
     * hasNextPage result gates every load-more.
     */
    private CommentPager commentPager;
    // 当前视频id
    private String videoId = "";
    // 加载完成后是否滚动到顶部，加载更多时为false
    private boolean scrollTopAfterLoad = true;
    // 列表的根布局
    private View contentView;

    /**
     * Builds the dialog over the activity with a full-screen window. SOFT_INPUT_ADJUST_NOTHING
     * keeps the keyboard from resizing or panning this window. Views are wired only after
     * setContentView, so findViewById can find them.
     */
    public CommentDialog(Activity activity, PlayerCache cacheService)
    {
        super(activity, R.style.d5);
        setOwnerActivity(activity);
        this.cacheService = cacheService;
        contentView = LayoutInflater.from(activity).inflate(R.layout.kx, null);
        this.setContentView(contentView);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dj);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        initViews(activity);
    }

    private void initViews(Activity activity)
    {
        // 用于显示总评论数的TextView
        commentCountView = (TextView)contentView.findViewById(R.id.am6);
        // 点击这个控件，弹出评论输入框
        findViewById(R.id.am8).setOnClickListener(this);
        // 返回按钮
        findViewById(R.id.v2).setOnClickListener(this);

        // listView is obtained from this pager below, so the pager is created and given its views
        // first.
        commentPager = new CommentPager(activity);
        commentPager.onViewEvent(findViewById(R.id.i2));
        commentPager.setPullRefreshViewId(R.id.y3);
        commentPager.setNormalViewId(R.id.y3);
        commentPager.getStatusView().setEmptyIconRes(R.drawable.a_8);
        commentPager.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Without a connection only a toast appears and no request is sent; otherwise the
                // list reloads from the first page.
                if (!NetworkUtils.isNetworkConnected(getContext()))
                {
                    ToastUtils.makeText(getContext(), getContext().getResources().getString(R.string.vw));
                }
                else
                {
                    commentPager.refresh(true);
                }
            }
        });
        listView = (ListView)commentPager.getTargetView();

        commentPager.setOnLastItemVisibleListener(new PullRefreshDelegate.OnLastItemVisibleListener() {

            public void onLastItemVisible()
            {
            }
        });
        // 滚动到底，刷新加载
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last row comes into view while more pages exist, and cleared when the
            // load starts on the next idle state, so a fling that reaches the end starts one load
            // only after scrolling stops.
            boolean loadMorePending;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (loadMorePending && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // setLoadingMore(true) hands the queued request to the pager; the flag is then
                    // cleared so later idle states do nothing until the end is reached again.
                    commentPager.setLoadingMore(true);
                    loadMorePending = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The last row is visible when the first visible index plus the visible count
                // equals the total; for example, rows 30 to 39 of 40 give 30 + 10 == 40. An empty
                // list (0 + 0 == 0) also matches, so hasNextPage alone decides in that case.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    // A load is queued only when hasNextPage returns true.
                    if (commentPager.hasNextPage())
                    {
                        loadMorePending = true;
                    }
                }
            }
        });
        // The adapter is set on the list here and only ever receives copies of comments through
        // setData.
        adapter = new ReplyListAdapter(getContext(), cacheService);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ReplyListAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(LikeMeUserEntity svComment)
            {
                // Replying needs requireLogin to return true; the sender dialog is prepared first
                // and then opened for the tapped comment.
                if (AppNavigator.requireLogin(getContext()))
                {
                    prepareSender();
                    commentSender.showForReply(cacheService, svComment);
                }
            }
        });
    }

    /**
     * Creates the comment input dialog on first use and reuses it afterwards; setSource runs on
     * every call, so the sender always carries the current source type from cacheService.
     */
    public void prepareSender()
    {
        if (commentSender == null)
        {
            commentSender = new com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog(getContext(),
                    1);
        }
        commentSender.setSource(2, cacheService.getSourceType());
    }

    /**
     * An empty id is ignored and the dialog stays hidden. Otherwise the id is stored before the
     * refresh so that loadData requests this video, a show statistic is reported with the id and
     * the source type as text, and only then is the dialog shown.
     */
    public void showComments(String videoId)
    {
        if (!TextUtils.isEmpty(videoId))
        {
            this.videoId = videoId;
            commentPager.refresh(true);
            String from = cacheService.getSourceType() + "";
            StatEvents.reportEventWithTwoValues(getContext(), "fx3_short_video_play_comment_show", this.videoId,
                    from);
            super.show();
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so CommentSuccessEvent is delivered only
        // while the dialog's window is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 评论成功后更新评论列表
     */
    public void onEventMainThread(CommentSuccessEvent event)
    {
        // EventBus calls onEventMainThread on the main thread by its naming convention; any
        // non-null event fetches the list again from the first page.
        if (event != null)
        {
            commentPager.refresh(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        if (id == R.id.am8)// 点击主楼的弹出评论框进行评论
        {
            // Commenting on the video needs a video id from showComments and a logged-in user.
            // Before showComments is called, videoId is "" and the tap is ignored.
            if (!TextUtils.isEmpty(videoId) && AppNavigator.requireLogin(getContext()))
            {
                prepareSender();
                commentSender.showForVideo(cacheService, videoId);
            }
        }
        else if (id == R.id.v2)// 点击返回
        {
            dismiss();
        }
    }

    /**
     * After a load-more the flag is false, so the first call only resets it to true and leaves the
     * position alone; a call with the flag true jumps to row 0. For example, once page 2 loads
     * there is no scroll and the flag returns to true, and a later refresh sets it true again in
     * loadData, so the list goes back to the top.
     */
    public void scrollToTop()
    {
        if (!scrollTopAfterLoad)
        {
            scrollTopAfterLoad = true;
        }
        else if (listView != null)
        {
            listView.setSelection(0);
        }
    }

    /**
     * Paging delegate for the comment list with a page size of 20, the same size requestPage asks
     * CommentManager for. Its callbacks work on the outer dialog's comments, adapter, videoId and
     * scrollTopAfterLoad.
     */
    private class CommentPager extends AbsPageDelegate
    {

        public CommentPager(Activity activity)
        {
            super(activity, 20);
        }

        @Override
        protected boolean isDataEmpty()
        {
            // A missing adapter counts as empty, so this check does not need the adapter to exist
            // yet.
            return adapter == null || adapter.isEmpty();
        }

        public boolean canLoadMore()
        {
            return !isActivityGone();
        }

        @Override
        protected void setRefreshing(boolean isFirstPage)
        {
            if (isActivityGone())
            {
                return;
            }
        }

        @Override
        public void onLoadMore()
        {
            // super.onLoadMore runs first. Loading then ends at once with a toast when the device
            // is offline or when hasNextPage is false. Only a real next page clears
            // scrollTopAfterLoad, so the appended rows do not pull the list back to the top.
            super.onLoadMore();
            if (!com.zaltatro.fanxing.core.common.utils.NetworkUtils.isNetworkAvailable(getContext()))
            {
                ToastUtils.makeTextWithGravity(getContext(), getContext().getResources().getString(R.string.vw),
                        Gravity.CENTER);
                finishLoading();
            }
            else if (commentPager.hasNextPage())
            {
                scrollTopAfterLoad = false;
                commentPager.loadPage(true);
            }
            else
            {
                finishLoading();
                ToastUtils.makeTextForResource(getContext(), R.string.abt, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void loadData(PageItem curPageItem)
        {
            // Offline loads end immediately. Only the first page also shows the no-network state,
            // so a failed load-more keeps the rows already shown.
            if (!com.zaltatro.fanxing.core.common.utils.NetworkUtils.isNetworkAvailable(getContext()))
            {
                ToastUtils.makeTextWithGravity(getContext(), getContext().getResources().getString(R.string.vw),
                        Gravity.CENTER);
                finishLoading();
                if (curPageItem.isFirstPage())
                {
                    onNoNetwork();
                }
            }
            else
            {
                if (curPageItem.isFirstPage())
                {
                    // A first-page load resets the flag, so a refresh scrolls to the top even if
                    // an earlier load-more cleared it.
                    scrollTopAfterLoad = true;
                }
                requestPage(curPageItem);
            }
        }

        @Override
        protected void showEmptyState()
        {
            // Nothing is touched once the activity is gone. Otherwise the count label shows 0, a
            // ReportEvent with count 0 is posted, the stored comments and the adapter are emptied,
            // and paging is reset before the base class shows the empty view.
            if (!isActivityGone())
            {
                if (commentCountView != null)
                {
                    commentCountView.setText(NumberFormatter.formatWanCount(0));
                }
                EventBus.getDefault().post(new ReportEvent(cacheService.getCommentType(), videoId, 0));
                comments.clear();
                if (adapter != null)
                {
                    adapter.setData(new ArrayList<LikeMeUserEntity>(comments));
                }
                resetPaging();
                getStatusView().setEmptyIconRes(R.drawable.a_8);
                getStatusView().setEmptyText(contentView.getContext().getString(R.string.a6c));
                super.showEmptyState();
            }
        }

        private void requestPage(final PageItem curPageItem)
        {
            // Requests page curPageItem.getPage() of 20 comments for the current videoId; every
            // callback checks isStale first.
            CommentManager.getInstance(getContext().getApplicationContext()).loadComments(videoId,
                    curPageItem.getPage(), 20,
                    new CommentListApi.JsonResponseCallback<SVCommentListResult>() {
                        private boolean isStale()
                        {
                            // A reply is stale when the activity is gone or the page item reports
                            // itself invalid; stale replies are dropped without touching the list
                            // or finishing loading.
                            return isActivityGone() || curPageItem.isInvalid();
                        }

                        @Override
                        public void onNetworkError()
                        {
                            if (!isStale())
                            {
                                // A network error on the first page shows the no-network state; on
                                // later pages it only ends loading.
                                if (curPageItem.isFirstPage())
                                {
                                    onNoNetwork();
                                }
                                finishLoading();

                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage)
                        {
                            if (!isStale())
                            {
                                if (curPageItem.isFirstPage())
                                {
                                    // On the first page, code -1 is treated as having no comments
                                    // and shows the empty state; any other code shows a toast and
                                    // the load-error state. Later pages only end loading.
                                    if (errorCode == -1)
                                    {
                                        showEmptyState();
                                    }
                                    else
                                    {
                                        ToastUtils.makeText(getContext(), "服务异常，请稍后重试");
                                        onLoadError(isFromCache(), errorCode, errorMessage);
                                    }
                                }
                                finishLoading();
                            }
                        }

                        @Override
                        public void onParsed(SVCommentListResult result)
                        {
                            if (isStale())
                            {
                                return;
                            }
                            // A null or empty result empties the list only on the first page. On
                            // later pages paging ends there.
                            if (result == null || result.getList() == null || !(result.getList().size() > 0))
                            {
                                if (curPageItem.isFirstPage())
                                {
                                    showEmptyState();
                                }
                                else
                                {
                                    onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                                }
                                return;
                            }
                            // A negative count is shown and reported as 0.
                            if (result.count < 0)
                            {
                                result.count = 0;
                            }

                            // The label and the ReportEvent use the server's total, not the number
                            // of rows loaded so far.
                            commentCountView.setText(NumberFormatter.formatWanCount(result.count));
                            EventBus.getDefault()
                                    .post(new ReportEvent(cacheService.getCommentType(), videoId, result.count));
                            final List<LikeMeUserEntity> list = result.getList();
                            if (curPageItem.isFirstPage())
                            {
                                comments.clear();
                            }
                            else
                            {
                                // Later pages drop entries whose comment id is already shown,
                                // removing them from the server list itself. For example, if A, B
                                // and C are shown and page 2 returns C, D and E, only D and E are
                                // appended.
                                HashSet<String> dataSet = new HashSet<String>();
                                for (LikeMeUserEntity comment: comments)
                                {
                                    if (comment != null)
                                    {
                                        dataSet.add(comment.getComment_id());
                                    }
                                }
                                Iterator<LikeMeUserEntity> it = list.iterator();
                                while (it.hasNext())
                                {
                                    LikeMeUserEntity cmt = it.next();
                                    if (cmt != null && dataSet.contains(cmt.getComment_id()))
                                    {
                                        it.remove();
                                    }
                                }
                            }
                            comments.addAll(list);
                            // The adapter gets a fresh copy, so later changes to comments do not
                            // reach it until the next setData.
                            adapter.setData(new ArrayList<LikeMeUserEntity>(comments));

                            // Receives the size after duplicates are removed; 20 rows returned
                            // with 3 repeats report 17.
                            onLoadingSuccess(list.size(), isFromCache(), getLastUpdateTime());
                            // Runs last so the rows are already set when scrollToTop decides
                            // whether to jump to row 0.
                            scrollToTop();
                        }
                    });
        }

    }
}
