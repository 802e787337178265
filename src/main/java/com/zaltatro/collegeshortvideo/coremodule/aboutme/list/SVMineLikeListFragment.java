/*
 * Shows a list of LikeMeUserEntity records, loaded by LikeMePresenter into a LikeMeAdapter that
 * createAdapter builds once. Tapping an item opens the player on that entry's video, and tapping
 * an avatar opens that user's home page. The empty and error states reconfigure the empty
 * delegate: the user's own list gets a button leading to login or recording, and a network error
 * gets a retry button. Login and logout only set loginPending, and the next onResume reloads the
 * first page.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.LikeMeAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.LikeMeBaseAdapter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.modul.auth.verify.RecordEntryHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.ArrayList;
import java.util.List;

public class SVMineLikeListFragment extends SVBaseListFragment<LikeMeUserEntity> {
    private String defaultTitle = "";
    /**
     * Set on login and logout, and consumed by the next onResume that finds a presenter.
     */
    private boolean loginPending = false;

    @Override
    public void onResume() {
        super.onResume();
        // Without a presenter, the flag stays set for a later resume.
        if(loginPending) {
            if(presenter != null) {
                loginPending = false;
                presenter.setLoading(true);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        loginPending = true;
        // The title changes only when the presenter reports that the list is the current user's
        // own.
        if(presenter != null && presenter.isSelf()) {
            if(getTitleDelegate() != null) {
                getTitleDelegate().setTitle("收到的点赞");
            }
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        loginPending = true;
        if(getTitleDelegate() != null) {
            // Logout restores the title captured in onCreate.
            getTitleDelegate().setTitle(defaultTitle);
        }
    }

    /**
     * 接收参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
            userId = bundle.getLong("KEY_KG_ID", -1);
        defaultTitle = getTitleStr();
        // Without a network only a toast is shown, and nothing else is stopped.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.makeTextWithGravity(getActivity(), "请检查网络连接~", Gravity.CENTER);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setTopBarBackground(R.color.s7);
        if(isEnableEmptyDelegate()) {
            getEmptyDelegate().setTitle("您还没有视频点赞消息哦");
            getEmptyDelegate().setIconRes(R.drawable.aav);
            // showEmptyState sets this handler again for the user's own list, and
            // setOnClickListener replaces the previous listener.
            getEmptyDelegate().getButtonView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEmptyButtonClick();
                }
            });
        }

        BiController.getInstance().dispatch(TrackEvent.event13609);

    }

    private RecordEntryHelper loginHelper;

    private void onEmptyButtonClick() {
        // Clicks within ClickDelayHelper's interval are ignored.
        if(!ClickDelayHelper.allowClick()) {
            return;
        }
        // A logged-out user gets the login page. A logged-in user lazily gets one
        // RecordEntryHelper, which starts recording with its defaults.
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(getActivity());
        }
        else {
            if (loginHelper == null) {
                loginHelper = new RecordEntryHelper(getActivity());
            }
            loginHelper.startRecordDefault();
        }
    }

    @Override
    protected String getPageName() {
        return "点赞消息";
    }

    @Override
    protected int getEmptyType() {
        return 1;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearPagerLayoutManager(getActivity());
    }

    @Override
    public ViewHolderAdapter<LikeMeUserEntity, BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity>> createAdapter() {
        // The adapter and its listener are created once, and later calls return the same instance.
        if(adapter5 == null) {
            adapter5 = new LikeMeAdapter();
            adapter5.setUserId(userId);
            adapter5.setItemClickListener(new LikeMeBaseAdapter.ItemActionListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(!isViewDestroyed()) {
                        if(!ClickDelayHelper.allowClick()) {
                            return;
                        }
                        LikeMeUserEntity entity = adapter5.getItem(position);
                        if(entity != null) {
                            Bundle bundle = new Bundle();
                            // The player gets a one-element list holding only this video id, and
                            // key.position is the adapter position minus the header rows.
                            List<OpusInfo> mDataList = new ArrayList<OpusInfo>();
                            OpusInfo opusInfo = new OpusInfo();
                            opusInfo.id = entity.getVideo_id();
                            mDataList.add(opusInfo);
                            bundle.putInt("key.from", 120);
                            bundle.putInt("key.position", position - adapter5.getHeaderCount());
                            try {
                                // A userid that is not a number or does not fit in an int only
                                // skips key.user.id, and the player still opens.
                                int user_id = Integer.parseInt(entity.getUserid());
                                bundle.putInt("key.user.id", user_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bundle.putString("key.player.activity.fo", "消息/点赞列表");
                            AppNavigator.openPlayer(getActivity(), bundle, mDataList);
                        }

                    }
                }

                @Override
                public void onAvatarClick(int position) {
                    if(!isViewDestroyed()) {
                        // Repeated fast taps are ignored through ClickUtils.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        LikeMeUserEntity entity = adapter5.getItem(position);
                        if(entity != null) {
                            try {
                                // If userid cannot be parsed as a long, nothing opens.
                                long user_id = Long.parseLong(entity.getUserid());
                                AppNavigator.openMineHome(getActivity(), user_id, "消息/点赞列表");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        return adapter5;
    }
    private LikeMeAdapter adapter5;

    private long userId;
    @Override
    protected LikeMeContract.PresenterContract createPresenter() {
        return new LikeMePresenter(this, getArguments());
    }

    @Override
    public void showResult(boolean active, int errorCode, String msg) {
        super.showResult(active, errorCode, msg);
        if(isEnableEmptyDelegate()) {
            if (active) {
                // Applies only to the first page. Code 100000 shows the network error layout with
                // a retry button that reloads the first page, and any other code shows the default
                // message without a button.
                if(errorCode == 100000) {
                    getEmptyDelegate().setTitleRes(R.string.fw);
                    getEmptyDelegate().setIconRes(R.drawable.a_r);
                    getEmptyDelegate().getButtonView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.setLoading(true);
                        }
                    });
                    getEmptyDelegate().setButtonVisible(true);
                } else {
                    getEmptyDelegate().setTitle("您还没有视频点赞消息哦");
                    getEmptyDelegate().setButtonVisible(false);
                }
            }
        }
    }

    @Override
    public void showItems(boolean active, List items) {
        if(adapter5 != null) {
            // The user id is handed to the adapter again before every batch of items.
            adapter5.setUserId(userId);
        }
        super.showItems(active, items);
    }

    @Override
    public void showEmptyState(boolean active) {
        super.showEmptyState(active);
        if(isEnableEmptyDelegate()) {
            getEmptyDelegate().setIconRes(R.drawable.aav);
            // The user's own list shows the button that leads to login or recording, and any other
            // user's list hides it.
            if(presenter != null && presenter.isSelf()) {
                getEmptyDelegate().setTitle("您还没有视频点赞消息哦");
                getEmptyDelegate().getButtonView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onEmptyButtonClick();
                    }
                });
                getEmptyDelegate().setButtonVisible(true);
            } else {
                getEmptyDelegate().setTitle("您还没有视频点赞消息哦");
                getEmptyDelegate().setButtonVisible(false);
            }
        }
    }

}
