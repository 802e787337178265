package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBaseListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.module.msgcenter.adapter.PixTxtAdapter;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.List;

public class SVMsgPicTxtListFragment extends SVBaseListFragment {
  private PixTxtAdapter msgAdapter;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getTitleDelegate().setTopBarBackground(R.color.si);
  }

  public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearPagerLayoutManager(getActivity());
  }

  public ViewHolderAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> createAdapter() {
    if (msgAdapter == null) {
      msgAdapter = new PixTxtAdapter(4);
      msgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
        public void onItemClick(View itemView, int position) {
          SVMsgPixTxtEntity msgEntity = msgAdapter.getItem(position);
        }
      });
    }
    return msgAdapter;
  }

  protected LikeMeContract.PresenterContract createPresenter() {
    return null;
  }

  protected int getEmptyType() {
    return 5;
  }

  public boolean isAttached() {
    return false;
  }

  public void bindPresenter(LikeMeContract.PresenterContract presenter) {
  }

  public void showResult(boolean isShowErrorView, int errorCode, String errorMessage) {
  }

  public void showItems(boolean firstPage, List list) {
  }

}
