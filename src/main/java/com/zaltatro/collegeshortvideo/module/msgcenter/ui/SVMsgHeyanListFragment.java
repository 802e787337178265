package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.module.msgcenter.adapter.PixTxtAdapter;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.collegeshortvideo.module.msgcenter.presenter.CommentListPresenter;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.modul.auth.verify.RecordEntryHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.List;

public class SVMsgHeyanListFragment extends SVBaseListFragment {
  private PixTxtAdapter msgAdapter;
  private RecordEntryHelper authHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getTitleDelegate().setTopBarBackground(R.color.si);
    if (this.isEnableEmptyDelegate()) {
      getEmptyDelegate().setIconRes(R.drawable.ad1);
      getEmptyDelegate().getContainerView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SVMsgHeyanListFragment.this.reportEmptyState();
        }
      });
    }
  }

  public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearPagerLayoutManager(getActivity());
  }

  public ViewHolderAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> createAdapter() {
    if (msgAdapter == null) {
      msgAdapter = new PixTxtAdapter(3);
      msgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
        public void onItemClick(View itemView, int position) {
          SVMsgPixTxtEntity msgEntity = msgAdapter.getItem(position);
          if (msgEntity != null) {
            AppNavigator.openVideoPlayer(SVMsgHeyanListFragment.this.getActivity(), msgEntity.video_id, msgEntity.video_cover, "", 125);
          }
        }
      });
    }
    return msgAdapter;
  }

  protected LikeMeContract.PresenterContract createPresenter() {
    return new CommentListPresenter(SVMsgHeyanListFragment.this, this.getArguments());
  }

  protected int getEmptyType() {
    return 4;
  }

  public void bindPresenter(LikeMeContract.PresenterContract presenter) {
  }

  public void showEmptyState(boolean show) {
    super.showEmptyState(show);
    if (this.isEnableEmptyDelegate()) {
      getEmptyDelegate().setTitleRes(R.string.cj);
      getEmptyDelegate().setButtonVisible(true);
    }
  }

  public void showResult(boolean isShowErrorView, int errorCode, String errorMessage) {
    super.showResult(isShowErrorView, errorCode, errorMessage);
    if (this.isEnableEmptyDelegate() && isShowErrorView) {
      getEmptyDelegate().setTitleRes(R.string.cc);
      getEmptyDelegate().setButtonVisible(false);
    }
  }

  public void showItems(boolean firstPage, List list) {
    // Later pages are merged with the items already shown
    List tmpList = list;
    if (!firstPage && this.presenter != null && this.presenter instanceof CommentListPresenter) {
      tmpList = ((CommentListPresenter) this.presenter).mergeComments(msgAdapter.getDataList(), list);
    }
    super.showItems(firstPage, tmpList);
  }

  // Empty view click: ask for login, otherwise start the auth flow
  private void reportEmptyState() {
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
}
