/*
 * ListView-style BaseAdapter over one ArrayList whose mutators change the list and call
 * notifyDataSetChanged; getView is left to subclasses.
 */
package com.zaltatro.shortvideo.common.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表Adapter，为了方便列表型数据的直接添加、删除
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

	public DataListAdapter() {
	}

	public DataListAdapter(List<T> datas) {
		// Field initializers run before this constructor body, so dataList already exists when
		// setData fills it.
		setData(datas);
	}

	protected List<T> dataList = new ArrayList<T>();

	public void setData(List<T> datas) {
		dataList.clear();
		if (datas != null) {
			dataList.addAll(datas);
		}
		notifyDataSetChanged();
	}

	public void addData(List<T> datas) {
		if (datas != null && datas.size() > 0) {
			dataList.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void insertItem(int index, T data) {
		if (index >= 0 && index <= dataList.size() && data != null) {
			dataList.add(index, data);
			notifyDataSetChanged();
		}
	}

	public void removeItem(T data) {
		if (data != null) {
			// Removes the first equal element and notifies even when nothing matched.
			dataList.remove(data);
			notifyDataSetChanged();
		}
	}

	public void removeItemAt(int index) {
		if (index >= 0 && index < dataList.size()) {
			dataList.remove(index);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		dataList.clear();
		notifyDataSetChanged();
	}

	public List<T> getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		if (position >= 0 && position < dataList.size()) {
			return dataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever an earlier item is inserted or
		// removed.
		return position;
	}

	public boolean loadMoreEnabled = false;

}
