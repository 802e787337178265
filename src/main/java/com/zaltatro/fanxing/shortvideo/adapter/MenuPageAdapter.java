/*
 * Builds ViewPager pages from a FilterCatalog, one page per entry, each showing a label and an
 * icon. instantiateItem takes a view from the CachedPagerAdapter cache when one is available and
 * inflates a new one otherwise. Because getItemPosition reports POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page, and that rebuild is the only point
 * where a new enabled flag reaches the icons.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.FilterCatalog;
import com.zaltatro.shortvideo.common.base.SdkFacade;

public class MenuPageAdapter extends CachedPagerAdapter<View>{
	private FilterCatalog provider;
	private boolean enabled;
	
	public MenuPageAdapter(Context context, FilterCatalog provider, boolean enabled) {
		super(context);
		this.enabled = enabled;
		this.provider = provider;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that no existing page is still valid, so each one is
		// recreated.
		return POSITION_NONE; 
	}
	
	public void setEnabled(boolean enabled){
			this.enabled = enabled;
	}

	@Override
	public int getCount() {
		return provider.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page object returned by instantiateItem is the view itself.
		return obj == view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object == null) {
			return;
		}
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A cached view already carries its holder tag; only a freshly inflated view needs one
		// attached.
		View v = getCachedView();
		if(v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.jr, null, false);
			MenuViewHolder hold = new MenuViewHolder();
			hold.label = (TextView) v.findViewById(R.id.afo);
			hold.icon = (ImageView) v.findViewById(R.id.afn);
			v.setTag(hold);
		}
		MenuViewHolder tag = (MenuViewHolder) v.getTag();
		String desc = provider.getName(position);
		// An entry whose name equals the fixed list label is shown with a different fixed label on
		// the page.
		desc = TextUtils.equals(desc, "无")? "滤镜" : desc ;
		tag.label.setText(desc);
		// Uses the same icon order as the filter list: resource id first, then the description as
		// an image source, then a fallback drawable.
		if (provider.getIconRes(position) != 0) {
			tag.icon.setImageResource(provider.getIconRes(position));
		} else if (!TextUtils.isEmpty(provider.getDescription(position))) {
			SdkFacade.getImageLoader().displayImage(provider.getDescription(position), tag.icon, 0);
		} else {
			tag.icon.setImageResource(R.drawable.hk);
		}
		// The icon takes the enabled flag as it stands when the page is built.
		tag.icon.setEnabled(enabled);
		container.addView(v);
		return v;
	}

	private static class MenuViewHolder {
		public ImageView icon;
		public TextView label;
	}
}
