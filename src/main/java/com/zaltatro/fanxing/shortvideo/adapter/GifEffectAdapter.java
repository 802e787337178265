/*
 * Fills a list of animated effects from an EffectCatalog. Each row loads the catalog's icon
 * resource with Glide, shows the entry's name, tints a hidden indicator with a color picked by
 * position, and pads only the first row. Rows are recycled through a holder kept in the view tag,
 * and the catalog supplies both the count and the per-position data.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.EffectCatalog;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.List;

public class GifEffectAdapter extends BaseAdapter {
	private EffectCatalog provider;
	private Context context;
	private OnEffectListener listener;
	private List<Movie> movies;

	/**
	 * Indicator colors for positions 0 to 5, indexed by position; later positions share one
	 * fallback color.
	 */
	private int[] colorIds = { R.color.o5, R.color.o8, R.color.o7, R.color.o3, R.color.o6, R.color.o4 };

	/**
	 * Callbacks for choosing an effect by position or resetting the choice; the adapter only
	 * stores the listener it is given.
	 */
	public interface OnEffectListener {
		void onSelect(int position);
		void onReset();
	}
	
	public GifEffectAdapter(Context context, EffectCatalog catalog, OnEffectListener listener, List<Movie> movies) {
		this.provider = catalog;
		this.context = context;
		this.listener = listener;
		this.movies = movies;
	}

	@Override
	public int getCount() {
		return this.provider.getCount();
	}

	@Override
	public Object getItem(int position) {
		return this.provider.getName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GifViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false lets the parent's layout params
			// apply without adding the view here.
			convertView = LayoutInflater.from(context).inflate(R.layout.jm, parent, false);
			holder = new GifViewHolder();
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.af9);
			holder.label = (TextView) convertView.findViewById(R.id.afa);
			holder.indicator = convertView.findViewById(R.id.afc);
			// The label color is set once when the row is created, since it does not change with
			// position.
			holder.label.setTextColor(context.getResources().getColor(R.color.m4));
			convertView.setTag(holder);
		} else {
			holder = (GifViewHolder) convertView.getTag();
		}

		FxLogger.debug("IEditEffectView", "load gif :" + position + " :" + this.provider.getIconRes(position));
		// Glide loads the catalog's icon resource on every bind into the holder's image view.
		Glide.with(convertView.getContext()).load(this.provider.getIconRes(position)).into(holder.image);

		holder.label.setText(this.provider.getName(position));

		// Worked example: position 2 takes colorIds[2], while position 6 is past the six entries
		// and takes the fallback color.
		int colorId = -1;
		if (position >= 0 && position < colorIds.length) {
			colorId = colorIds[position];
		} else {
			colorId = R.color.p1;
		}
		if (holder.indicator != null) {
			Drawable drawable = holder.indicator.getBackground();
			if (drawable != null) {
				// SRC_IN paints the chosen color only over the background's own pixels, which
				// keeps its shape.
				drawable.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
			}
			// INVISIBLE hides the indicator on every bind but keeps its space in the layout.
			holder.indicator.setVisibility(View.INVISIBLE);
		}
		
		// Only the first item gets 15dp of left padding; other rows reset it to 0 because a
		// recycled view may still carry that padding.
		if (position == 0){
			convertView.setPadding(AndroidUtils.dpToPx(context, 15), 0, 0, 0);
		}
		else
		{
			convertView.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	public final static class GifViewHolder {
		public SimpleDraweeView image;
		public TextView label;
		public View indicator;
	}

}
