/*
 * Pages AR items by group from an ItemAdapterView. Each page is a GridView whose SenseArAdapter
 * shows one group index, and every grid's click and long-click events are forwarded to a single
 * ItemClickListener. The adapters of live pages are kept in a list, so notifyDataSetChanged
 * refreshes every existing grid before the pager itself, and destroyItem removes a page's adapter
 * from that list.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.ItemAdapterView;
import com.zaltatro.fanxing.shortvideo.controller.ListController;
import com.zaltatro.fanxing.shortvideo.controller.impl.SenseArDataSource;

import java.util.ArrayList;
import java.util.List;

public class SenseARPagerAdapter extends PagerAdapter {
	private Context context;
	private ItemAdapterView provider;
	private ListController.ItemClickListener listener;
	/**
	 * Holds one adapter per page that is currently instantiated; entries are added in
	 * instantiateItem and removed in destroyItem.
	 */
	private List<BaseAdapter> adapters;
	public SenseARPagerAdapter(Context context, ItemAdapterView provider, ListController.ItemClickListener listener){
		this.context = context;
		this.provider = provider;
		this.listener = listener;
		this.adapters = new ArrayList<BaseAdapter>();
	}
	@Override
	public int getCount() {
		return provider.getGroupCount();
	}

	@Override
	public boolean isViewFromObject(View view,  Object object) {
		// The page object is the GridView itself.
		return view==object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView mGridView = (GridView) LayoutInflater.from(context).inflate(R.layout.kb, null, false);
		// The page position picks the group; the callbacks pass their own arguments to the
		// listener unchanged and drop the event when there is no listener.
		mGridView.setAdapter(new SenseArAdapter(context, provider, position) {
			@Override
			public void onItemClick(View convertView, int position, int t) {
				if (SenseARPagerAdapter.this.listener!=null){
					SenseARPagerAdapter.this.listener.onItemClick(convertView,position,t);
				}
			}
			
			@Override
			public void onItemLongClick(View convertView, int position, int t) {
				if (SenseARPagerAdapter.this.listener!=null){
					SenseARPagerAdapter.this.listener.onItemLongClick(convertView,position,t);
				}
			}
		});
		// The grid adapter is recorded so later notifyDataSetChanged calls reach this page.
		adapters.add((BaseAdapter) mGridView.getAdapter());
		container.addView(mGridView);
		return mGridView;
	}
	
	/**
	 * A SenseArDataSource is reset before the notify, so the grids rebind against the reset data.
	 */
	public void refresh(){
		if(provider!= null && provider instanceof SenseArDataSource){
			((SenseArDataSource)provider).reset();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged(){
		// Child grids refresh first, then the pager refreshes its page set.
		for (BaseAdapter adapter :adapters){
			FxLogger.debug("ISenseArView", "notifyDataSetChanged->" + adapter);
			adapter.notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try{
			// Destroying page 0 also clears the provider's anchor view.
			if(position == 0){
				provider.setAnchorView(null);
			}
			BaseAdapter adapter = (BaseAdapter) (((GridView)object)).getAdapter();
			if (adapter !=null){
				adapters.remove(adapter);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		container.removeView((View) object);
	}
}
