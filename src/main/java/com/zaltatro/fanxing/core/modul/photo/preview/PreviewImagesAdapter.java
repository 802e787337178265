/*
 * Pages over a list of image entries, creating one zoomable image view per page. Each view loads
 * from the entry's local file when that file exists, and from its url otherwise. Removals edit the
 * held list in place. getItemPosition forces the pager to rebuild every page after a change.
 */
package com.zaltatro.fanxing.core.modul.photo.preview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.core.modul.photo.preview.widget.TouchImageView;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewImagesAdapter extends PagerAdapter {

	private List<ImageEntry> entries = new ArrayList<>();
	private Context context;

	public PreviewImagesAdapter(Context context, List<ImageEntry> data) {
		this.context = context;
		if (data != null) {
			// The caller's list reference is kept, so removals here also show up in that list; a
			// null argument leaves an empty list.
			this.entries = data;
		}
	}

	public ImageEntry removeEntry(int position){
		// Out-of-range positions return null and leave the list unchanged.
		if(entries != null && position >= 0 && position < entries.size())
			return entries.remove(position);
		return null;
	}

	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageEntry entry = getEntry(position);
		TouchImageView img = new TouchImageView(context);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_START);
		img.setBackgroundColor(Color.TRANSPARENT);
		// The entry is attached to the view as a tag.
		img.setTag(R.id.i, entry);
		container.addView(img);
		if (FileUtils2.isFileExist(entry.getPath())) {
			Glide.with(context).asBitmap().load(new File(entry.getPath())).into(img);
		} else {
			Glide.with(context).asBitmap().load(entry.url).into(img);
		}
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged destroys and recreates all pages
		// and reloads their images.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	public ImageEntry getEntry(int position) {
		// Positions at or past the end give null; for example, 5 in a list of 5.
		return position >= entries.size() ? null : entries.get(position);
	}
}
