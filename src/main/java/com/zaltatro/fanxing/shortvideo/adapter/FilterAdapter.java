/*
 * Supplies the rows of a filter list from a ProgressController, which holds the item count, names,
 * icon resources, image sources and selected index, so the adapter keeps no item data of its own.
 * getView recycles each row through a holder stored in the view tag. It fills row 0 with fixed
 * content and fills every other row from the controller, then restyles each row according to
 * whether it is the selected one.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.ProgressController;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * Filter list backed by ProgressController. The row at getSelectedIndex() is highlighted.
 */
public class FilterAdapter extends BaseAdapter {
	private Context context;
	private ProgressController provider;

	public FilterAdapter(Context context, ProgressController provider) {
		this.provider = provider;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.provider.getCount();
	}

	@Override
	public Object getItem(int i) {
		// Returns the row's name string, the same value getTitle gives.
		return getTitle(i);
	}

	public String getTitle(int i) {
		return this.provider.getName(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		FilterViewHolder holder = null;
		// A newly inflated row keeps its holder as the view tag, so a recycled row handed back
		// later skips the findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.jl, null, false);
			holder = new FilterViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.af9);
			holder.label = (TextView) view.findViewById(R.id.afa);
			holder.divider = view.findViewById(R.id.af_);
			view.setTag(holder);
		} else {
			holder = (FilterViewHolder) view.getTag();
		}

		// Row 0 never reads the controller and always shows a fixed label and drawable.
		if (i == 0) {
			holder.label.setText("无");
			holder.icon.setImageResource(R.drawable.t4);
		} else {
			int type = this.provider.getIconRes(i);
			String label = this.provider.getDescription(i);
			String desc = this.provider.getName(i);
			// The icon is chosen in order. A nonzero resource id wins; failing that, a non-empty
			// description is passed to the image loader as the image source; otherwise a fallback
			// drawable is used. For example, getIconRes 0 with a non-empty description loads
			// through the image loader.
			if (type != 0) {
				holder.icon.setImageResource(type);
			} else if (!TextUtils.isEmpty(label)) {
				SdkFacade.getImageLoader().displayImage(label, holder.icon, 0);
			} else {
				holder.icon.setImageResource(R.drawable.hk);
			}
			if (desc == null) {
				desc = "";
			}
			holder.label.setText(desc);
		}

		// Both branches set the text color and the divider visibility, because a recycled row may
		// still carry the other state.
		if (i == this.provider.getSelectedIndex()) {
			holder.divider.setVisibility(View.VISIBLE);
			holder.label.setTextColor(context.getResources().getColor(R.color.rk));
		} else {
			holder.label.setTextColor(context.getResources().getColor(R.color.pb));
			holder.divider.setVisibility(View.GONE);
		}
		return view;
	}

	public final static class FilterViewHolder {
		public ImageView icon;
		public TextView label;
		public View divider;
	}
}
