/*
 * Drives the comment area of a video player page: the comment-count label, a reusable comment-list
 * dialog, a reply/input dialog, and a CommentFlipper that scrolls preview comments from the shared
 * commentList. attachView binds the views and replays any visibility change that came before it.
 * Becoming visible clears the list and posts message 17 after 5 seconds; WeakHandler turns 17 into
 * loadComments(1), and each finished flip pass asks for nextPageIndex. Pages of 20 replace the
 * list on page 1 and are de-duplicated by comment id on later pages. The count label is refreshed
 * by a one-item request, by ReportEvent and by page-1 results.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog;
import com.zaltatro.collegeshortvideo.module.player.adapter.CommentAdapter;
import com.zaltatro.collegeshortvideo.module.player.comment.CommentListApi;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.entity.CommentSuccessEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.entity.PlayStartEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.ReportEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.SVCommentListResult;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.player.widget.CommentFlipper;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 评论面板：包括底部评论按钮部分的图标与评论内容等
 */
public class CommentPanel extends EmptyVideoDelegate implements View.OnClickListener {
    /**
     * Comment-list dialog, built on first use in showCommentDialog and reused for later opens, so
     * its dismiss listener is set only at creation.
     */
    private com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog commentDialog;
    private View emptyView;
    private TextView commentCountView;
    private OpusInfo opusInfo;
    private PlayerCache playerState;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Becomes true at the end of attachView; visibility changes, count requests and comment loads
     * do nothing with the views until then.
     */
    private boolean viewAttached;//是否已绑定视图

    //请求评论数量
    private boolean requesting;

    //评论区
    private LinearLayout commentContainer;
    private View placeholderView;
    private TextView commentEntry;
    private ImageView closeButton;
    private CommentFlipper commentFlipper;
    private CommentDialog inputDialog;
    private CommentAdapter commentAdapter;
    private TranslateAnimation slideAnimation;
    /**
     * Written by onVisibilityChanged even before views are attached, so attachView can replay it;
     * read by the dialog, resume and event paths to ignore work while this video is not current.
     */
    private volatile boolean visibleToUser = false;
    /**
     * Cleared by the close button through disableAutoFlip and set back to true only when the panel
     * leaves the screen, so a closed preview is not rescheduled while the same video stays
     * current.
     */
    private boolean autoFlipEnabled = true;
    /**
     * Set by every loadComments call and reset only when the panel leaves the screen; while set,
     * scheduleAutoFlip posts nothing, so the delayed page-1 load is scheduled at most once per
     * visit.
     */
    private boolean flipPending = false;
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged.
     */
    protected List<LikeMeUserEntity> commentList = new ArrayList<LikeMeUserEntity>();
    /**
     * Page requested when a flip pass ends; set to pageIndex + 1 only after a non-empty page, so
     * an empty later page leaves it unchanged and the same page is asked for again.
     */
    private int nextPageIndex = 1;
    /**
     * Uses the main looper, so delayed messages 17 and 18 run on the UI thread that owns the
     * views.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Makes the automatic dialog opening in refreshCommentCount happen at most once per panel
     * instance.
     */
    private boolean autoOpened = false;
    /**
     * Posted from onOpusInfoLoaded; it opens the input dialog rather than reloading the list.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshComments();
        }
    };

    /**
     * PlayerCache comes from the facade and supplies the video id, statistics source, launch
     * intent and the from value used below.
     */
    public CommentPanel(Activity activity, Facade facade) {
        super(activity);
        this.playerState = facade.getService(PlayerCache.class);

    }

    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
        contentView.findViewById(R.id.agj).setOnClickListener(this);
        this.emptyView = contentView.findViewById(R.id.agk);
        this.commentCountView = (TextView) contentView.findViewById(R.id.agl);
        //新评论区
        this.commentEntry = (TextView) contentView.findViewById(R.id.ahl);
        this.commentEntry.setOnClickListener(this);
        this.closeButton = (ImageView) contentView.findViewById(R.id.ahv);
        this.closeButton.setOnClickListener(this);
        this.commentContainer = (LinearLayout) contentView.findViewById(R.id.ahn);
        // The preview area starts hidden with the placeholder shown; onVisibilityChanged and empty
        // results restore this same pair of states.
        this.commentContainer.setVisibility(View.GONE);
        this.commentFlipper = (CommentFlipper) contentView.findViewById(R.id.ahw);
        // Infinite mode lets the flipper keep cycling through the items already in commentList.
        this.commentFlipper.setIsInfinitMode(true);
        this.commentAdapter = new CommentAdapter(activity, this.playerState);
        this.commentAdapter.setComments(this.commentList);
        // Tapping a preview comment opens the input dialog in reply mode for that comment.
        this.commentAdapter.setClickListener(new CommentAdapter.OnCommentClickListener() {//进入评论回复模式


            @Override
            public void onItemClick(LikeMeUserEntity entity, int position) {
                // The click must pass the shared click throttle, and requireLogin must return
                // true, before anything opens.
                if (ClickDelayHelper.allowClick() && AppNavigator.requireLogin(activity)) {
                    CommentPanel.this.ensureInputDialog();
                    CommentPanel.this.inputDialog.showForReply(playerState, entity);
                    // Scrolling is paused while the reply dialog is open; the input dialog's
                    // dismiss listener restarts it through resumeFlipping.
                    if (CommentPanel.this.commentContainer.getVisibility() == View.VISIBLE) {
                        CommentPanel.this.commentFlipper.stopFlipping();
                    }

                    String videoId = playerState.getVideoId();
                    String statisticsFrom = playerState.getStatisticsFrom() + "";
                    StatEvents.reportEventWithTwoValues(getActivity(), "fx3_short_video_play_click_comment_scroll", videoId, statisticsFrom);
                }
            }
        });
        this.commentFlipper.setAdapter(this.commentAdapter);
        // When the flipper finishes a pass it requests nextPageIndex, so a longer comment list is
        // fetched page by page as the preview scrolls.
        this.commentFlipper.setFlipStateListener(new CommentFlipper.FlipStateListener() {

            @Override
            public void onFlipFinished() {//comment list swap end
                loadComments(CommentPanel.this.nextPageIndex);
            }
        });
        this.commentFlipper.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.placeholderView = contentView.findViewById(R.id.ahm);
        this.placeholderView.setVisibility(View.VISIBLE);
        viewAttached = true;
        // If the panel became visible before its views existed, the stored flag is replayed now
        // that they are bound.
        if (visibleToUser) {//如果已切换到当前视频
            onVisibilityChanged(true);
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        // A null OpusInfo is ignored and the earlier info and count label stay in place.
        if (opusInfo != null) {
            this.opusInfo = opusInfo;
            this.commentCountView.setText(ConvertUtil.formatCount(this.opusInfo.comments, "评论"));
            // When the launch intent carries the comment extra and this video is current, the
            // input dialog opens after 300 ms; removing first means repeated loads inside that
            // window open it once.
            if (visibleToUser && playerState.getIntent().getBooleanExtra("key.page.player.comment", false)) {//300ms后展开
                commentEntry.removeCallbacks(refreshRunnable);
                commentEntry.postDelayed(refreshRunnable, 300);
            }
        }
    }

    public void refreshCommentCount() {
        // Needs bound views, no count request in flight and a non-empty video id; otherwise the
        // call does nothing.
        if (viewAttached && !requesting && opusInfo != null && !TextUtils.isEmpty(opusInfo.id)) {
            // When getFrom() returns 124, the comment dialog opens once, guarded by autoOpened.
            if (playerState.getFrom() == 124 && !autoOpened) {//控制开展自动打开
                autoOpened = true;
                showCommentDialog();
            }
            // Cleared in each of the three callbacks, so a failed or lost request does not block
            // the next refresh.
            requesting = true;
            // Page 1 with a page size of 1 is requested because only the total count in the result
            // is used here.
            CommentManager.getInstance(getActivity().getApplicationContext()).loadComments(opusInfo.id, 1, 1, new CommentListApi.JsonResponseCallback<SVCommentListResult>() {

                @Override
                public void onNetworkError() {
                    requesting = false;
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    requesting = false;
                    if (errorCode == -1) {
                        commentCountView.setText("评论");//请求失败时显示  评论
                    }
                }

                @Override
                public void onParsed(SVCommentListResult commentListResult) {
                    requesting = false;
                    // requesting is cleared before this check, so a later refresh is not blocked
                    // if the page finished while the request ran.
                    if (isFinished()) {
                        return;
                    }
                    if (commentListResult != null && commentCountView != null) {//刷新播放器页评论数
                        // A negative count is shown as 0, and opusInfo.comments keeps its old
                        // value; for example, count -3 displays formatCount(0, "评论").
                        if (commentListResult.count < 0) {//评论0降级成评论
                            commentListResult.count = 0;
                        } else {
                            opusInfo.comments = commentListResult.count;
                        }
                        commentCountView.setText(ConvertUtil.formatCount(commentListResult.count, "评论"));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Bottom comment button: after the click throttle, and only once opus info exists, it
        // tracks the click with svar1 "1", opens the list dialog and reports the video id with the
        // statistics source.
        if (id == R.id.agj) {
            if (ClickDelayHelper.allowClick() && opusInfo != null) {
                ItemStatEvent itemStatEvent = new ItemStatEvent(FxApplication.appContext, TrackEvent.commentClick);
                itemStatEvent.setSvar1Value("1");
                BiController.getInstance().trackSync(itemStatEvent);
                showCommentDialog();
                int statisticsFrom = playerState.getStatisticsFrom();
                StatEvents.reportEventWithTwoValues(getActivity(), "fx3_short_video_play_comment_click", opusInfo.id, statisticsFrom + "");
            }
        } else if (id == R.id.ahv) {//关闭评论浮层
            commentContainer.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            // Hiding the preview also stops future delayed reloads for this visit, because
            // autoFlipEnabled stays false until the panel leaves the screen.
            disableAutoFlip();
        } else if (id == R.id.ahl) {//点评论按钮弹出输入框
            // Entry text tap: tracks with svar1 "2" and opens the input dialog for a new comment.
            if (!ClickUtils.isFastClick()) {
                ItemStatEvent itemStatEvent = new ItemStatEvent(FxApplication.appContext, TrackEvent.commentClick);
                itemStatEvent.setSvar1Value("2");
                BiController.getInstance().trackSync(itemStatEvent);
                refreshComments();
            }
        }
    }

    private void refreshComments() {
        // Needs opus info with an id and a logged-in user; requireLogin returning false stops the
        // flow before any dialog is created.
        if (opusInfo == null || TextUtils.isEmpty(opusInfo.getId()) || !AppNavigator.requireLogin(activity)) {
            return;
        }
        ensureInputDialog();
        // showForVideo targets the video itself, unlike showForReply, which targets one comment.
        inputDialog.showForVideo(playerState, opusInfo.getId());
        if (commentContainer.getVisibility() == View.VISIBLE) {
            commentFlipper.stopFlipping();
        }
    }

    /**
     * 展开评论面板
     */
    public void showCommentDialog() {
        // Ignored while this video is not current, so an off-screen panel never opens a dialog.
        if (visibleToUser) {
            // A pending page-1 reload is cancelled while the dialog is open; PlayStartEvent or a
            // visibility change can schedule it again.
            removeRefreshMessage();
            if (commentContainer.getVisibility() == View.VISIBLE) {
                commentFlipper.stopFlipping();
            }
            // Built once and reused; the dismiss listener is attached at creation and restored after each dismiss done by code.
            if (commentDialog == null) {
                commentDialog = new com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog(getActivity()
                        , playerState);
                if (dismissListener != null) {
                    commentDialog.setOnDismissListener(dismissListener);
                }
            }
            // Opening only when not already showing keeps repeated taps from reloading the
            // comments; dim is set to 0 so the video stays undimmed behind it.
            if (!commentDialog.isShowing()) {
                commentDialog.showComments(opusInfo.id);
                if (commentDialog.getWindow() != null) {
                    commentDialog.getWindow().setDimAmount(0);
                }
            }
        }
    }

    /**
     * 关闭评论面板
     */
    public void dismissCommentDialog() {
        if (commentDialog != null) {
            // The outside listener is detached around this dismiss so it is not told about a close
            // done by code, then restored for later user dismissals.
            commentDialog.setOnDismissListener(null);
            commentDialog.dismiss();
            commentDialog.setOnDismissListener(dismissListener);
        }
    }

    @Override
    public void onReadyToPlay() {
        super.onReadyToPlay();
        // A new video is about to play, so any open list dialog is closed without notifying the
        // outside dismiss listener.
        dismissCommentDialog();
        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }

    @Override
    public void onDestroy() {
        if (commentDialog != null) {
            // The listener is detached and not restored, because the panel is being torn down.
            commentDialog.setOnDismissListener(null);
            commentDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flipper may be null if the panel is paused before attachView has run.
        if (commentFlipper != null) {
            commentFlipper.stopFlipping();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling resumes only for the current video, and resumeFlipping also needs the preview
        // area to be visible.
        if (visibleToUser && commentFlipper != null) {
            resumeFlipping();
        }
    }

    //评论数刷新
    public void onEventMainThread(ReportEvent event) {
        if (event == null) {
            return;
        }
        // Only type "1" events whose videoId matches this video update the label; negative counts
        // are shown as 0 and do not change opusInfo.comments.
        if ("1".equals(event.type)) {
            if (opusInfo != null && opusInfo.id.equals(event.videoId) && commentCountView != null) {//刷新播放器页评论数
                if (event.count < 0) {//评论0降级成评论
                    event.count = 0;
                } else {
                    opusInfo.comments = event.count;
                }
                commentCountView.setText(ConvertUtil.formatCount(event.count, "评论"));
            }
        }
    }

    /**
     * What 17 is the delayed page-1 reload handled by WeakHandler.
     */
    public void removeRefreshMessage() {
        handler.removeMessages(17);
    }

    /**
     * What 18 is the next step of showNextComment's one-by-one reveal.
     */
    public void removeAutoFlipMessage() {
        handler.removeMessages(18);
    }

    /**
     * Posts the page-1 reload 5000 ms later; after any loadComments call has set flipPending, this
     * does nothing until the panel leaves the screen and the flags reset.
     */
    public void scheduleAutoFlip() {
        if (autoFlipEnabled && !flipPending) {
            handler.sendEmptyMessageDelayed(17, 5000);
        }
    }

    private void ensureInputDialog() {
        if (inputDialog == null) {
            // The soft-input mode is changed once, when the input dialog is first built, so the
            // keyboard does not resize the player window.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            inputDialog = new CommentDialog(activity, 1);
            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // After the input dialog closes, scrolling restarts if the preview is visible
                    // and the keyboard is hidden.
                    resumeFlipping();
                    inputDialog.hideKeyboard();
                }
            });
        }
        if (inputDialog != null) {
            // The source is set on every call, so the dialog reports the statistics source current
            // at that moment.
            inputDialog.setSource(1, playerState.getStatisticsFrom());
        }
    }

    //继续滚动评论区
    public void resumeFlipping() {
        // Has no effect while the preview area is hidden or invisible.
        if (commentContainer.getVisibility() == View.VISIBLE) {
            commentFlipper.startFlipping();
        }
    }

    //关闭自动滚动评论区
    public void disableAutoFlip() {
        autoFlipEnabled = false;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {//visible状态决定滚动定时器的开展
        // The flag is stored before the attach check, so attachView can act on it later.
        visibleToUser = visible;
        if (!viewAttached) {
            return;
        }
        // Entering: show the placeholder, drop pending messages 17 and 18, empty the list and
        // schedule the delayed page-1 load.
        if (visible) {//切换进入
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
            if (commentContainer != null) {
                commentContainer.setVisibility(View.GONE);
            }
            removeRefreshMessage();
            removeAutoFlipMessage();
            commentList.clear();
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            scheduleAutoFlip();
        } else {//切换离去
            if (slideAnimation != null) {
                slideAnimation.cancel();
                slideAnimation = null;
            }
            removeRefreshMessage();
            removeAutoFlipMessage();
            commentList.clear();
            commentAdapter.notifyDataSetChanged();
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
            commentContainer.setVisibility(View.GONE);
            flipPending = false;
            autoFlipEnabled = true;
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // A count request that failed while offline is retried when the connection returns, but
        // only for the current video.
        if (connected && visibleToUser) {
            refreshCommentCount();//如果断网时请求评论被阻断，需要重新联网时请求
        }
    }

    public void loadComments(final int pageIndex) {
        // Set even when views are not yet bound, so a call made that early also blocks
        // scheduleAutoFlip for this visit.
        flipPending = true;
        if (!viewAttached) {
            return;
        }
        // Comments are fetched only when status is 1 and the id is non-empty, 20 per page.
        if (opusInfo != null && opusInfo.status == 1 && !TextUtils.isEmpty(opusInfo.id)) {
            CommentManager.getInstance(activity).loadComments(opusInfo.id, pageIndex, 20, new CommentListApi.JsonResponseCallback<SVCommentListResult>() {

                @Override
                public void onNetworkError() {
                    // Network errors leave the list and flipper as they were.
                    if (isFinished()) {
                        return;
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    if (isFinished()) {
                        return;
                    }
                    // Error -1 on page 1 is treated like an empty result: scrolling stops, the
                    // list empties and the placeholder returns.
                    if (pageIndex == 1 && errorCode == -1) {
                        Log.v("flipper", "result empty");
                        commentFlipper.stopFlipping();
                        commentList.clear();
                        commentAdapter.notifyDataSetChanged();
                        if (commentContainer.getVisibility() == View.VISIBLE) {
                            placeholderView.setVisibility(View.VISIBLE);
                            commentContainer.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onParsed(SVCommentListResult commentListResult) {
                    if (isFinished()) {
                        return;
                    }
                    Log.v("flipper", "pageIndex: " + pageIndex);
                    if (commentListResult != null && commentListResult.getList() != null && commentListResult.getList().size() > 0) {
                        List<LikeMeUserEntity> result = commentListResult.getList();
                        Log.v("flipper", "result list size " + result.size());
                        // Page 1 replaces the list; later pages drop entries whose id is already
                        // present. For example, existing ids {a, b} and page 2 [b, c] append only
                        // c.
                        if (pageIndex == 1) {//1.刷新
                            commentList.clear();
                        } else {//2.分页，去重
                            HashSet<String> idSet = new HashSet<String>();
                            for (LikeMeUserEntity comment : commentList) {
                                if (comment != null) {
                                    idSet.add(comment.getComment_id());
                                }
                            }
                            Iterator<LikeMeUserEntity> it = result.iterator();
                            while (it.hasNext()) {
                                LikeMeUserEntity comment = it.next();
                                if (comment != null) {
                                    if (idSet.contains(comment.getComment_id())) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                        if (pageIndex == 1) {
                            if (commentCountView != null) {//刷新播放器页评论数
                                // A count of 0 or less is stored and shown as 0; unlike the other
                                // count paths, opusInfo.comments is overwritten here.
                                int comments = 0;
                                if (commentListResult.count > 0) {//评论0降级成评论
                                    comments = commentListResult.count;
                                }
                                opusInfo.comments = comments;
                                commentCountView.setText(ConvertUtil.formatCount(comments, "评论"));
                            }
                            // The list was already cleared above, so if the user has hidden the
                            // preview it stays empty and the new page is not shown.
                            if (commentContainer.getVisibility() != View.GONE) {//用户没有关闭评论区
                                commentList.addAll(result);
                                commentAdapter.notifyDataSetChanged();
                                commentFlipper.stopNow();//马上停止滚动
                                commentFlipper.reset();
                                // If the page fits within the flipper's visible item count, it
                                // scrolls to the last item; for example, 3 results with 4 visible
                                // slots scrolls to index 2.
                                if (result.size() <= commentFlipper.getShowItemCount()) {
                                    commentFlipper.scrollToItem(result.size() - 1);
                                }
                            }
                        } else {
                            commentList.addAll(result);
                            commentAdapter.notifyDataSetChanged();
                        }
                        nextPageIndex = pageIndex + 1;
                    } else {//自动轮播时收到结果为空得处理
                        // An empty page 1 hides the preview; an empty later page changes nothing,
                        // so the same page is asked for again after the next pass.
                        if (pageIndex == 1) {
                            Log.v("flipper", "result empty");
                            commentFlipper.stopFlipping();
                            commentList.clear();
                            commentAdapter.notifyDataSetChanged();
                            if (commentContainer.getVisibility() == View.VISIBLE) {
                                placeholderView.setVisibility(View.VISIBLE);
                                commentContainer.setVisibility(View.GONE);
                            }
                        } else {
                            Log.v("flipper", "result not empty");
                        }
                    }
                }
            });
        }
    }

    //轮流显示几条评论
    private void showNextComment(List<LikeMeUserEntity> comments, int showIndex) {
        // Adds up to 4 comments one per 800 ms through message 18, then shows the whole list and
        // starts scrolling. For 6 comments, indexes 0–3 are added one by one, and index 4 replaces
        // the list with all 6.
        if (visibleToUser) {
            if (comments != null && comments.size() > 0) {
                int commentShowSize = 4;
                if (comments.size() < 4) {
                    commentShowSize = comments.size();
                }
                if (showIndex < commentShowSize) {
                    commentList.add(comments.get(showIndex));
                    commentAdapter.notifyDataSetChanged();
                    commentFlipper.scrollToItem(showIndex);
                    Message message = handler.obtainMessage();
                    message.what = 18;
                    message.obj = comments;
                    message.arg1 = showIndex + 1;
                    handler.sendMessageDelayed(message, 800);
                } else {
                    commentList.clear();
                    commentList.addAll(comments);
                    commentAdapter.notifyDataSetChanged();
                    // Scrolling does not start while the input dialog is open; its dismiss
                    // listener starts it later.
                    if (inputDialog == null || !inputDialog.isShowing()) {
                        commentFlipper.startFlipping();
                    }
                }
            }
        } else {
            // If the video stopped being current during the reveal, the list is emptied and the
            // placeholder shown instead.
            commentList.clear();
            commentAdapter.notifyDataSetChanged();
            if (commentContainer != null) {//隐藏列表、显示展开按钮
                commentContainer.setVisibility(View.GONE);
                if (placeholderView != null) {
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A started event cancels and reposts the delayed page-1 load, subject to scheduleAutoFlip's
     * flags; a stop event only cancels it.
     */
    public void onEventMainThread(PlayStartEvent event) {
        if (event == null || !visibleToUser) {
            return;
        }
        if (event.started) {
            removeRefreshMessage();
            scheduleAutoFlip();
        } else {
            removeRefreshMessage();
        }
    }

    /**
     * After a comment is posted on the current video, page 1 is reloaded so the new comment can
     * appear.
     */
    public void onEventMainThread(CommentSuccessEvent event) {
        if (event == null || !visibleToUser) {
            return;
        }
        loadComments(1);
    }

    /**
     * A weak reference lets a pending delayed message run without keeping the panel reachable; if
     * the panel has been collected, the message is ignored.
     */
    static class WeakHandler extends Handler {//内存泄漏问题

        private WeakReference<CommentPanel> panelRef;

        public WeakHandler(CommentPanel panel, Looper looper) {
            super(looper);
            panelRef = new WeakReference<CommentPanel>(panel);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommentPanel panel = panelRef.get();
            switch (msg.what) {
                case 17:
                    if (panel != null) {
                        panel.loadComments(1);
                    }
                    break;
                case 18:
                    // msg.obj carries the full list being revealed and arg1 carries the next index
                    // to show.
                    List<LikeMeUserEntity> comments = (List<LikeMeUserEntity>) msg.obj;
                    int showIndex = msg.arg1;
                    if (panel != null) {
                        panel.showNextComment(comments, showIndex);
                    }
                    break;
            }
        }
    }
}
