package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.SVTopBarDelegate;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.module.msgcenter.adapter.MsgListAdapter;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.GuestDesc;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.MsgListRefreshedEvent;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.collegeshortvideo.module.homepage.model.TabCount;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.song.protocol.HotSongListProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.RecentSongListProtocol;
import com.zaltatro.fanxing.tag.manager.TagManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SVMsgHomeFragment extends SVBaseListFragment {
  private MsgListAdapter msgAdapter;
  private RecentSongListProtocol downloadHelper;
  private HotSongListProtocol playHelper;
  private boolean loaded = false;

  protected boolean isEnableTitleDelegate() {
    return true;
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    SVTopBarDelegate titleDelegate = getTitleDelegate();
    if (titleDelegate != null) {
      titleDelegate.getTopBar().setVisibility(View.GONE);
    }
    this.playHelper = new HotSongListProtocol(getContext());
    this.downloadHelper = new RecentSongListProtocol(getContext());
  }

  public void loadFirstPage() {
    loaded = true;
    if (getUserVisibleHint()) {
      super.loadFirstPage();
    }
  }

  public void onResume() {
    super.onResume();
    boolean userVisible = SVMsgHomeFragment.this.getUserVisibleHint() && SVMsgHomeFragment.this.loaded;
    if (userVisible) {
      SVMsgHomeFragment.this.presenter.setLoading(true);
    }
  }

  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    TraceLog.trace("SVMsgHomeFragment", "setUserVisibleHint: " + isVisibleToUser);
    if (isVisibleToUser) {
      lazyLoad();
      BiController.getInstance().dispatch(TrackEvent.MSG_TAB_VISIBLE);
    }
    TagManager.getInstance().setVisible(!getUserVisibleHint());
  }

  protected void lazyLoad() {
    if (getUserVisibleHint() && loaded) {
      presenter.setLoading(true);
    }
  }

  public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearPagerLayoutManager(getContext());
  }

  public ViewHolderAdapter<SVMsgEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity>> createAdapter() {
    if (msgAdapter == null) {
      msgAdapter = new MsgListAdapter();
      msgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
          SVMsgEntity msgEntity = msgAdapter.getItem(position);
          if (msgEntity != null) {
            Class fragClazz = SVMsgEntity.getMsgTagFragment(msgEntity.getMsgTagId());
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_KG_ID", UserSession.getKugouId());
            if (fragClazz != null) {
              openContainer(fragClazz, SVMsgEntity.getTitleStr(msgEntity.getMsgTagId()), bundle);
            }
            if (6 == msgEntity.getMsgTagId()) {
              BiController.getInstance().dispatch(TrackEvent.MSG_GUEST_CLICK);
            }
          }
        }
      });
    }
    return msgAdapter;
  }

  protected LikeMeContract.PresenterContract createPresenter() {
    return new SVMsgHomePresenter(SVMsgHomeFragment.this, this.getArguments());
  }

  protected int getEmptyType() {
    return 0;
  }

  private void openContainer(Class fragClazz, String title, Bundle bundle) {
    SVFragContainerActivity.startFragContainerWithTitle(getActivity(), fragClazz, title, bundle);
  }

  public boolean isAttached() {
    return false;
  }

  public void bindPresenter(LikeMeContract.PresenterContract presenter) {
  }

  public void showResult(boolean isShowErrorView, int errorCode, String errorMessage) {
    super.showResult(isShowErrorView, errorCode, errorMessage);
  }

  public void showItems(boolean firstPage, List list) {
    super.showItems(firstPage, list);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
    params.height = list.size() * AndroidUtils.dpToPx(getContext(), 70.0F);
    refreshLayout.setLayoutParams(params);
    EventBus.getDefault().post(new MsgListRefreshedEvent());
  }

  public void onEventMainThread(MsgRefreshEvent event) {
    if (getUserVisibleHint() && presenter != null) {
      presenter.setLoading(true);
    }
  }

  public void onEventMainThread(TabCount event) {
    if (event != null && event.tabId == 4) {
      if (getUserVisibleHint() && presenter != null) {
        presenter.setLoading(true);
      }
    }
  }

  @Override
  public void onLoginSuccess() {

  }

  @Override
  public void onLogout() {

  }

  class SVMsgHomePresenter extends BaseListPresenter<SVMsgEntity> {

    public SVMsgHomePresenter(LikeMeContract.ViewContract<SVMsgEntity> view, Bundle outBundle) {
      super(view, outBundle);
    }

    @Override
    public void receiveBundle(Bundle args) {
    }

    public void setLoading(boolean firstPage) {
      if (!tryStartLoading()) {
        buildMsgList();
        resetLoading();
      }
    }

    private void updateMsgCount(SVMsgEntity msgEntity, int type, String desc) {
      switch (type) {
        case 1:
          msgEntity.toUpdateMsgCount(MsgBadgeManager.getInstance().getLikeUnread());
          break;
        case 2:
          msgEntity.toUpdateMsgCount(MsgBadgeManager.getInstance().getCommentUnread());
          break;
        case 6:
          msgEntity.toUpdateMsgCount(MsgBadgeManager.getInstance().getSystemUnread());
          break;
        default:
          break;
      }
    }

    private void buildMsgList() {
      List<SVMsgEntity> entityList = new ArrayList<>();
      SVMsgEntity guest = new SVMsgEntity(6);
      guest.setNewGuestDesc(buildGuestDesc());
      entityList.add(guest);

      SVMsgEntity likeMsg = new SVMsgEntity(0);
      updateMsgCount(likeMsg, 1, "点赞了你");
      entityList.add(likeMsg);

      SVMsgEntity commentMsg = new SVMsgEntity(1);
      updateMsgCount(commentMsg, 2, "");
      entityList.add(commentMsg);

      SVMsgEntity heyanMsg = new SVMsgEntity(5);
      updateMsgCount(heyanMsg, 6, "");
      entityList.add(heyanMsg);

      view.showItems(true, entityList);
    }

    public boolean isSelf() {
      return false;
    }

  }

  private GuestDesc buildGuestDesc() {
    GuestDesc svNewGuestDesc = new GuestDesc();
    String guestNewInfo =
        PrefsStore.getString("NEW_GUEST_CONTENT" + UserSession.getKugouId(), "");
    try {
      JSONObject jsonObject = new JSONObject(guestNewInfo);
      svNewGuestDesc.descs = new ArrayList<>();
      svNewGuestDesc.count = jsonObject.optInt("data_count", 0);
      JSONArray jsonArray = jsonObject.optJSONArray("data");
      int length = jsonArray.length();
      for (int index = 0; index < length; index++) {
        svNewGuestDesc.descs.add(jsonArray.getJSONObject(index).optString("pic"));
      }
    } catch (Exception e) {
      if (DebugLog.debug) e.printStackTrace();
      svNewGuestDesc = null;
    }
    return svNewGuestDesc;
  }

  @Override
  protected boolean recordBySetUserVisibleHint() {
    return true;
  }

  @Override
  protected String getPageName() {
    return "消息";
  }
}
