package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

import com.zaltatro.fanxing.shortvideo.controller.impl.DataLoadListener;

/**
 * Items are addressed by position plus type. The footer can only be read here, while the header
 * can also be set.
 */
public interface ItemAdapterView {

    int getItemCount();

    int getItemType(int position);

    void updateItem(int position, int type, View view);

    boolean isItemVisible(int position, int type);

    View getFooterView();

    void setHeaderView(View headerView);

    View getHeaderView();

    void setAdapter(DataLoadListener adapter);

    int getSpanCount();

    VideoFilterItem getItemHolder(int position, int type);
}
