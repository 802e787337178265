package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

import com.zaltatro.fanxing.shortvideo.controller.impl.DataLoadListener;

/**
 * Items are addressed by group plus index within the group. The selected view is set through
 * selectItem and the anchor view, the view of group 0's first slot, through setAnchorView.
 */
public interface ItemAdapterView {

    int getGroupCount();

    int getGroupSize(int groupId);

    void selectItem(int groupId, int index, View view);

    boolean isSelected(int groupId, int index);

    View getAnchorView();

    void setAnchorView(View view);

    View getSelectedView();

    void load(DataLoadListener listener);

    int getLoadState();

    VideoFilterItem getItem(int groupId, int position);
}
