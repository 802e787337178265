package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.module.msgcenter.adapter.SystemMsgAdapter;
import com.zaltatro.collegeshortvideo.module.msgcenter.presenter.SystemMsgListPresenter;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgDetailEntity;

import java.util.List;

public class SVMsgSystemListFragment extends SVBaseListFragment<SystemMsgDetailEntity> {
  private SystemMsgAdapter msgAdapter;
  private long kgId;
  private String pageTitle = "";
  private boolean needRefresh = false;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.kgId = this.getArguments().getLong("KEY_KG_ID");
    if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
      ToastUtils.makeTextWithGravity(this.getActivity(), "请检查网络连接~", Gravity.CENTER);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (needRefresh && presenter != null) {
      needRefresh = false;
      presenter.setLoading(true);
    }
  }

  @Override
  public void onLoginSuccess() {
    super.onLoginSuccess();
    needRefresh = true;
  }

  @Override
  public void onLogout() {
    super.onLogout();
    needRefresh = true;
    if (getTitleDelegate() != null) {
      getTitleDelegate().setTitle(pageTitle);
    }
  }


  public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearPagerLayoutManager(this.getActivity());
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.getTitleDelegate().setTopBarBackground(R.color.s7);
    if (this.isEnableEmptyDelegate()) {
      this.getEmptyDelegate().setTitle("您还没有系统通知");
      this.getEmptyDelegate().setIconRes(R.drawable.aav);
    }
    pageTitle = getTitleStr();
    BiController.getInstance().dispatch(TrackEvent.SYSTEM_MSG_PAGE_SHOW);
  }

  public ViewHolderAdapter<SystemMsgDetailEntity, BaseRecyclerAdapter.BaseViewHolder<SystemMsgDetailEntity>> createAdapter() {
    if (this.msgAdapter == null) {
      this.msgAdapter = new SystemMsgAdapter(this.getActivity(), 5);
      this.msgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
        }
      });
    }
    return this.msgAdapter;
  }

  protected LikeMeContract.PresenterContract createPresenter() {
    return new SystemMsgListPresenter(this, this.getArguments());
  }

  protected int getEmptyType() {
    return 2;
  }

  public void showResult(boolean isShowErrorView, int errorCode, String errorMessage) {
    super.showResult(isShowErrorView, errorCode, errorMessage);
    if (this.isEnableEmptyDelegate() && isShowErrorView) {
      if (errorCode == 100000) {
        this.getEmptyDelegate().setTitleRes(R.string.fw);
        this.getEmptyDelegate().setIconRes(R.drawable.a_r);
        this.getEmptyDelegate().getContainerView().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SVMsgSystemListFragment.this.presenter.setLoading(true);
          }
        });
        this.getEmptyDelegate().setButtonVisible(false);
      } else {
        this.getEmptyDelegate().setTitle("您还没有系统通知");
        this.getEmptyDelegate().setButtonVisible(false);
      }
    }

  }

  public void showItems(boolean firstPage, List list) {
    super.showItems(firstPage, list);
  }

  public void showEmptyState(boolean show) {
    super.showEmptyState(show);
    if (this.isEnableEmptyDelegate()) {
      this.getEmptyDelegate().setIconRes(R.drawable.aav);
      if (this.presenter != null && this.presenter.isSelf()) {
        this.getEmptyDelegate().setTitle("您还没有系统通知");
        this.getEmptyDelegate().setButtonVisible(true);
      } else {
        this.getEmptyDelegate().setTitle("您还没有系统通知");
        this.getEmptyDelegate().setButtonVisible(false);
      }
    }

  }

  @Override
  protected String getPageName() {
    return "系统消息";
  }
}
