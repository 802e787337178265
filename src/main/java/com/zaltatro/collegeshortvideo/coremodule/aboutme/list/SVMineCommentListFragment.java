/*
 * Shows a paged list of comment messages as a list fragment, with this class acting as the
 * adapter's listener for avatar, reply and item taps. The presenter from createPresenter loads the
 * pages. The results come back through showItems, showEmptyState and showError, which reshape the
 * empty view. Login and logout only set pendingRefresh, and the next onResume turns that flag into
 * one reload. Deleting goes through menuListener: it reads the row's entity from the anchor view
 * and calls CommentManager, and the row is removed only when the server reply carries status 1.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.CommentAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialogPresenter;
import com.zaltatro.collegeshortvideo.module.msgcenter.presenter.LikeMeListPresenter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.auth.verify.RecordEntryHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SVMineCommentListFragment extends SVBaseListFragment<LikeMeUserEntity> implements CommentAdapter.CommentListener {
    /**
     * Created on the first logged-in tap of the empty-state button and reused after that.
     */
    private RecordEntryHelper loginHelper;
    /**
     * Captured in onViewCreated so that onLogout can put the original title back.
     */
    private String titleText = "";
    /**
     * Read from the arguments under "KEY_KG_ID" in onCreate.
     */
    private long kugouId;

    /**
     * Set by login and logout and consumed by onResume, so the reload happens once the page is
     * visible again.
     */
    private boolean pendingRefresh = false;

    /**
     * Built once in createAdapter and also used by the click callbacks to look up a row's entity
     * by position.
     */
    private CommentAdapter commentAdapter;

    /**
     * Built on the first logged-in reply tap, registered once with addDelegate, and reused for
     * later replies.
     */
    private CommentDialogPresenter commentDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced here without a check.
        kugouId = getArguments().getLong("KEY_KG_ID");
        // Without a network only a centred toast appears; creation and loading still go ahead.
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            ToastUtils.makeTextWithGravity(getActivity(), "",Gravity.CENTER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh && presenter != null) {
            // The flag is cleared before reloading, so one login or logout causes exactly one
            // reload.
            pendingRefresh = false;
            presenter.setLoading(true);
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        pendingRefresh = true;
        // The title is only changed when the presenter reports that the list is the user's own.
        if (presenter != null && presenter.isSelf()) {
            if (getTitleDelegate() != null) {
                getTitleDelegate().setTitle("");
            }
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        pendingRefresh = true;
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitle(titleText);
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearPagerLayoutManager(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setTopBarBackground(R.color.s7);
        // The empty view is configured only when the base class enables it; its button leads to
        // reportEmptyState.
        if (isEnableEmptyDelegate()) {
            getEmptyDelegate().setTitle("\u60a8\u8fd8\u6ca1\u6709\u8bc4\u8bba\u6d88\u606f\u54e6");
            getEmptyDelegate().setIconRes(R.drawable.aav);
            getEmptyDelegate().getButtonView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportEmptyState();
                }
            });
        }
        // Saved after super.onViewCreated so the title already set up by the base class is the one
        // that gets restored.
        titleText = getTitleStr();

        // Sends a tracking event each time the view is created.
        BiController.getInstance().dispatch(TrackEvent.event13611);

    }

    @Override
    public ViewHolderAdapter<LikeMeUserEntity, BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity>> createAdapter() {
        // Lazy creation keeps one adapter, and one listener registration, even if the base class
        // asks for it again.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter();
            commentAdapter.setCommentListener(this);
        }
        return commentAdapter;
    }

    @Override
    protected LikeMeContract.PresenterContract createPresenter() {
        // The presenter receives the same arguments bundle that onCreate read.
        return new LikeMeListPresenter(this,getArguments());
    }

    @Override
    protected int getEmptyType() {
        return 2;
    }

    @Override
    protected String getPageName() {
        return "";
    }

    /**
     * Finds the tapped row's entity through the anchor view's R.id.t tag, so row views must set
     * that tag. Only the R.id.r menu item acts. An entity with an empty comment id gets a toast
     * and is never sent to the server.
     */
    protected final com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener menuListener = new com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener() {
        @Override
        public void onMenuItemClick(MenuItem menuItem, int position, View anchor) {

            final LikeMeUserEntity svComment = (LikeMeUserEntity) anchor.getTag(R.id.t);
            if (menuItem.getItemId() == R.id.r) {//删除
                if (TextUtils.isEmpty(svComment.getComment_id())) {
                    ToastUtils.makeToast(getContext(), "\u8be5\u8bc4\u8bba\u6682\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c", Toast.LENGTH_SHORT);
                    return;
                }
                deleteComment(svComment,position);
            }

        }
    };

    @Override
    public void onAvatarClick(int position) {
        // The tap is ignored unless ClickDelayHelper allows it, and also when the position has no
        // entity.
        if (ClickDelayHelper.allowClick()) {
            if (commentAdapter != null) {
                LikeMeUserEntity comment = commentAdapter.getItem(position);
                if (comment != null) {
                    //跳转到个人主页
                    long userid = Long.parseLong(comment.getUserid());
                    AppNavigator.openMineHome(getContext(), userid, "");
                }
            }
        }
    }

    @Override
    public void onReplyClick(int position) {
        // A logged-out user is only sent to the login page; the reply dialog does not open, so
        // they have to tap again after logging in.
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(getContext());
        }else {
            if (commentDelegate == null) {
                commentDelegate = new CommentDialogPresenter(getActivity());
                addDelegate(commentDelegate);
            }

            // Hands the whole tapped entity to the dialog, which receives it as the comment being
            // replied to.
            commentDelegate.showCommentDialog(commentAdapter.getItem(position));
        }
    }

    @Override
    public void onItemClick(View anchor, int position) {
        if (ClickDelayHelper.allowClick()) {
            if (commentAdapter != null) {
                LikeMeUserEntity comment = commentAdapter.getItem(position);

                if (comment != null) {
                    String videoId = comment.getVideo_id();
                    String commentId = comment.getComment_id();
                    // A row without a video id does nothing on tap.
                    if (!TextUtils.isEmpty(videoId)) {
                        List<OpusInfo> opus = new ArrayList<>();
                        OpusInfo entity = new OpusInfo();
                        entity.id = videoId;
                        opus.add(entity);

                        Bundle bundle = new Bundle();
                        bundle.putInt("key.position", 0);
                        bundle.putInt("key.page.index", 0);
                        if (presenter.isSelf()) {
                            bundle.putInt("key.from", 124);
                        } else {
                            bundle.putInt("key.from", 128);
                        }

                        bundle.putString("key.video.comment.id", commentId);
                        bundle.putString("key.player.activity.fo", "");

                        AppNavigator.openPlayer(getContext(), bundle, opus);
                    }
                }
            }
        }
    }

    @Override
    public void showError(boolean isClickAdjust, int responceCode, String message) {
        super.showError(isClickAdjust, responceCode, message);
        if (isEnableEmptyDelegate() && isClickAdjust) {
            if (responceCode == 100000) {
                getEmptyDelegate().setTitleRes(R.string.fw);
                getEmptyDelegate().setIconRes(R.drawable.a_r);
                getEmptyDelegate().getContainerView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setLoading(true);
                    }
                });
                getEmptyDelegate().setButtonVisible(false);
            } else {
                getEmptyDelegate().setTitle("\u60a8\u8fd8\u6ca1\u6709\u8bc4\u8bba\u6d88\u606f\u54e6");
                getEmptyDelegate().setButtonVisible(false);
            }
        }
    }

    @Override
    public void showItems(boolean firstPage, List data) {
        super.showItems(firstPage, data);
    }

    @Override
    public void showEmptyState(boolean firstPage) {
        super.showEmptyState(firstPage);
        if (isEnableEmptyDelegate()) {
            getEmptyDelegate().setIconRes(R.drawable.aav);
            if (presenter != null && presenter.isSelf() ) {
                getEmptyDelegate().setTitle("\u60a8\u8fd8\u6ca1\u6709\u8bc4\u8bba\u6d88\u606f\u54e6");
                getEmptyDelegate().setButtonVisible(true);
            } else {
                getEmptyDelegate().setTitle("\u60a8\u8fd8\u6ca1\u6709\u8bc4\u8bba\u6d88\u606f\u54e6");
                getEmptyDelegate().setButtonVisible(false);
            }
        }
    }

    /**
     * Throttled like the other taps: a logged-out user goes to login, and a logged-in user starts
     * recording through the lazily created helper.
     */
    private void reportEmptyState() {
        if (ClickDelayHelper.allowClick()) {
            if (!UserSession.isLoggedIn()) {
                AppNavigator.openLoginPage(getActivity());
            } else {
                if (loginHelper == null) {
                    loginHelper = new RecordEntryHelper(getActivity());
                }
                loginHelper.startRecordDefault();
            }
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(LikeMeUserEntity svComment, final int position) {
        // The position is captured when the menu is tapped and used later in the callback to
        // remove the row. An empty or malformed response changes nothing, apart from a printed
        // stack trace.
        CommentManager.getInstance(getActivity()).deleteComment(svComment.getVideo_id(), svComment.getComment_id(), new HttpProtocol.ResponseCallback() {


            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // optInt yields 0 for a missing field. For example, {"status":1} removes
                        // the row, while {} or {"status":0} leaves the list untouched and shows no
                        // toast.
                        int status = jo.optInt("status");
                        if (status == 1) {
                            ToastUtils.makeToast(SdkFacade.getApplication(), "", Toast.LENGTH_SHORT).show();
                            // The item is removed from the adapter's data first, and then its
                            // removal is announced, so the view and the data stay in step.
                            commentAdapter.removeItemAt(position);
                            commentAdapter.notifyItemRemovedAt(position);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors show the R.string.vw text; other failures go to onFail with its
                // own toast.
                ToastUtils.makeText(SdkFacade.getApplication(), SdkFacade.getApplication().getResources().getString(R.string.vw));

            }

            @Override
            public void onFail(Integer data, String error) {
                ToastUtils.makeToast(SdkFacade.getApplication(), "", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
