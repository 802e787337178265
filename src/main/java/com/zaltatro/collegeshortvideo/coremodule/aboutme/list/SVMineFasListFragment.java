/*
 * Shows a fans/follow user list through FansAdapter, whose listener either opens a user's home
 * page or, in select mode, posts the chosen user on the EventBus and closes the activity. The
 * follow button follows at once, but unfollowing needs a confirm dialog first. The fragment
 * registers on the EventBus in onViewCreated and unregisters in onDestroyView. Between those
 * points, FollowEvent and FollowStateEvent rewrite isMutualAttention on matching rows and redraw
 * the list. As in the other list screens, login and logout set pendingRefresh for onResume to
 * reload, while showItems, showEmptyState and showError choose what the list or empty view shows.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowBaseAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.modul.auth.verify.RecordEntryHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SVMineFasListFragment extends SVBaseListFragment<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
    /**
     * Built once in createAdapter; the event handlers read and modify its data list directly.
     */
    private FansAdapter fansAdapter;
    /**
     * Created on the first logged-in tap of the empty-state button and reused after that.
     */
    private RecordEntryHelper authHelper;
    /**
     * Set on login and logout and consumed once by onResume to reload the list.
     */
    private boolean pendingRefresh = false;
    /**
     * Captured in onViewCreated so that onLogout can restore it.
     */
    private String titleText = "";
    /**
     * Read from the arguments in onViewCreated, defaulting to false.
     */
    private boolean selectMode; //选中模式，选中后发送事件并关闭页面

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check keeps a recreated view from registering the same subscriber twice;
        // onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (isEnableEmptyDelegate()) {
            getEmptyDelegate().setIconRes(R.drawable.aav);
            getEmptyDelegate().getButtonView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAuthDialog();
                }
            });
        }
        getTitleDelegate().setTopBarBackground(R.color.si);
        titleText = getTitleStr();
        // The item listener reads this field at tap time, so setting it after super.onViewCreated
        // still takes effect.
        selectMode = getArguments().getBoolean("KEY_SELECT_MODE",false);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearPagerLayoutManager(getActivity());
    }

    @Override
    public ViewHolderAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> createAdapter() {
        // Lazy creation means the listener below is attached only once.
        if (fansAdapter == null) {
            fansAdapter = new FansAdapter();
            fansAdapter.setShowFollowButton(true);
            fansAdapter.setItemClickListener(new FansFollowBaseAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity entity = fansAdapter.getItem(position);
                    if(entity != null) {
                        long userId = entity.userid;
                        if(selectMode){
                            // In select mode the chosen entity travels in a UserEvent of type 18,
                            // and the hosting activity finishes right away.
                            EventBus.getDefault().post(new UserEvent(18,entity));
                            getActivity().finish();
                        }else {
                            AppNavigator.openMineHome(getActivity(), userId, fansAdapter.isFollowList() ? "" : "");
                        }
                    }
                }

                @Override
                public void onSchoolClick(String collegeName, int position) {
                    // Opens the tapped school's video page with an empty extras bundle.
                    CollegeVideoActivity.launch(getBaseActivity(), collegeName, new Bundle());
                }

                @Override
                public void onFollowClick(boolean anchorSubscribe, int position) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity entity = fansAdapter.getItem(position);
                    if(entity != null) {
                        if (!UserSession.isLoggedIn()) {
                            AppNavigator.openLoginPage(getActivity());
                        } else {
                            final long user_id = entity.userid;
                            // Tapping follow on your own row does nothing.
                            if (user_id != UserSession.getUserId()) {
                                if (!anchorSubscribe) {//加关注
                                    FollowHelper.follow(getActivity(), user_id, true);
                                } else {
                                    // Unfollowing only happens on the positive button; the
                                    // negative button just closes the dialog.
                                    DialogUtils.showConfirmDialog(getActivity(), "", "\u786e\u5b9a\u8981\u53d6\u6d88\u5173\u6ce8\u5417", "", "", new DialogUtils.DialogButtonListener() {
                                        @Override
                                        public void onPositiveClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                            FollowHelper.unfollow(getActivity(), user_id, true);
                                        }

                                        @Override
                                        public void onNegativeClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
        }
        return fansAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag before reloading, so each login or logout causes a single reload when
        // the page resumes.
        if (pendingRefresh && presenter != null) {
            pendingRefresh = false;
            presenter.setLoading(true);
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        pendingRefresh = true;
        // The title is only changed when the presenter reports the user's own list and both the
        // adapter and the title bar exist.
        if (presenter != null && presenter.isSelf()) {
            if (fansAdapter != null && getTitleDelegate() != null) {
                getTitleDelegate().setTitle(fansAdapter.isFollowList() ? "" : "");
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

    /**
     * EventBus calls this on the main thread for every FollowEvent while the fragment is
     * registered.
     */
    public void onEventMainThread(com.zaltatro.fanxing.core.modul.liveroom.event.FollowEvent event) {
        this.updateFollowState(event);
    }

    /**
     * Checks every row against the event's user id and sets isMutualAttention to 1 for status 1
     * and to 0 for any other status. For example, userId 42 with status 1 marks each row whose
     * userid is 42. Each match redraws the whole list.
     */
    protected void updateFollowState(com.zaltatro.fanxing.core.modul.liveroom.event.FollowEvent event) {
        if (fansAdapter != null) {
            int num = fansAdapter.getDataList().size();
            for (int i = 0; i < num; i++) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity entity = fansAdapter.getDataList().get(i);
                if (entity != null && entity.userid == event.userId) {
                    if (event.status == 1) {
                        entity.isMutualAttention = 1;
                    } else {
                        entity.isMutualAttention = 0;
                    }
                    fansAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected LikeMeContract.PresenterContract createPresenter() {
        // The presenter receives the same arguments bundle that onViewCreated reads select mode
        // from.
        return new FansFollowListPresenter(this,getArguments());
    }

    @Override
    protected int getEmptyType() {
        return 3;
    }

    @Override
    protected String getPageName() {
        return "";
    }

    /**
     * Empty here; it is what runs when a FocusListPresenter gets error 200002 or an empty first
     * page.
     */
    protected void reportEmptyState() {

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
            } else if (responceCode == 200002) {
                if (presenter instanceof FocusListPresenter) {
                    reportEmptyState();
                } else {
                    getEmptyDelegate().setTitleRes(R.string.cc);
                    getEmptyDelegate().setIconRes(R.drawable.a95);
                    getEmptyDelegate().getContainerView().setOnClickListener(null);
                    getEmptyDelegate().setButtonVisible(false);
                }
            } else if (responceCode == 100000) {
                getEmptyDelegate().setTitleRes(R.string.fu);
                getEmptyDelegate().setIconRes(R.drawable.a95);
                getEmptyDelegate().getContainerView().setOnClickListener(null);
                getEmptyDelegate().setButtonVisible(false);
            } else {
                getEmptyDelegate().setTitleRes(R.string.cc);
                getEmptyDelegate().setIconRes(R.drawable.a95);
                getEmptyDelegate().getContainerView().setOnClickListener(null);
                getEmptyDelegate().setButtonVisible(false);
            }
        }
    }

    /**
     * A hook called right after every page that reaches super.showItems.
     */
    protected void onDataLoaded() {
    }

    @Override
    public void showItems(boolean firstPage, List data) {
        // The fans total is taken from the presenter only for the first page, but the host state
        // is refreshed on every page.
        if (fansAdapter != null && presenter != null && presenter instanceof FansFollowListPresenter) {
            if (firstPage) {
                fansAdapter.setFansCount(((FansFollowListPresenter)presenter).getTotalCount());
            }
            fansAdapter.setHostState(presenter.isSelf());
        }
        // For a FocusListPresenter, an empty first page skips super.showItems and onDataLoaded.
        // Because reportEmptyState is empty in this class, nothing is drawn for that case.
        if (presenter instanceof FocusListPresenter && firstPage && data.size() <= 0) {
            reportEmptyState();
        } else {
            super.showItems(firstPage, data);
            onDataLoaded();
        }
    }

    @Override
    public void showEmptyState(boolean firstPage) {
        // The button, which leads to showAuthDialog, is visible only on the user's own list.
        super.showEmptyState(firstPage);
        if (isEnableEmptyDelegate()) {
            if (presenter != null && presenter.isSelf() ) {
                getEmptyDelegate().setTitleRes(R.string.ck);
                getEmptyDelegate().setButtonVisible(true);
            } else {
                getEmptyDelegate().setTitleRes(R.string.cc);
                getEmptyDelegate().setButtonVisible(false);
            }
        }
    }

    /**
     * Throttled by ClickDelayHelper: a logged-out user goes to login, and a logged-in user starts
     * recording through the lazily created helper.
     */
    private void showAuthDialog() {
        if (ClickDelayHelper.allowClick()) {
            if (!UserSession.isLoggedIn()) {
                AppNavigator.openLoginPage(getActivity());
            } else {
                if (authHelper == null) {
                    authHelper = new RecordEntryHelper(getActivity());
                }
                authHelper.startRecordDefault();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView, which matches the registration done in
        // onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The main-thread EventBus entry point for FollowStateEvent.
     */
    public void onEventMainThread(FollowStateEvent event) {
        onFollowStateChanged(event);
    }

    /**
     * A follow changed somewhere: the row of that user shows whether the two now follow each
     * other.
     */
    protected void onFollowStateChanged(FollowStateEvent event) {
        if (fansAdapter == null || event == null) return;
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity entity : fansAdapter.getDataList()) {
            if (entity != null && entity.userid == event.userId) {
                // followType 1 means mutual following and any other value means not. Unlike
                // updateFollowState, the list is redrawn only once, after the loop.
                entity.isMutualAttention = event.followType == 1 ? 1 : 0;
            }
        }
        fansAdapter.notifyDataSetChanged();
    }
}
