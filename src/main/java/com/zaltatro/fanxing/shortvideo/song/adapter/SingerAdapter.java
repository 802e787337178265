/*
 * Shows an alphabetic singer list in which some rows are letter headers and the rest are singers
 * with an avatar and a name. setSortedResult replaces the rows and the letter-to-position map
 * together, and isSectionHeader and getPositionForLetter read that map, so a row is a header only
 * when its position is one of the map's values. Each row layout holds both a header part and a
 * singer part, and getView shows one and hides the other. Tapping a singer opens
 * AudioCatalogDetailActivity with type 2, the singer's id and name and the host's audio_mode, for
 * request code 1001.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.BaseClickListener;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerIndex;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.HashMap;

public class SingerAdapter extends BaseListAdapter<Singer> {
	private Activity activity;
	/**
	 * Maps a letter to the list position of its header row; it starts empty and is replaced by the
	 * result's own map in setSortedResult, which may leave it null.
	 */
	private HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();

	public SingerAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.kj, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Singer singer = getItem(position);
		if (null != singer) {
			// A header row shows the item's name upper-cased as the letter and clears the click
			// listener, because the recycled view may still carry one from a singer row.
			if (isSectionHeader(position)) {
				viewHolder.letterView.setVisibility(View.VISIBLE);
				viewHolder.singerView.setVisibility(View.GONE);
				viewHolder.letterText.setText(singer.name.toUpperCase());
				convertView.setOnClickListener(null);
			} else {
				viewHolder.letterView.setVisibility(View.GONE);
				viewHolder.singerView.setVisibility(View.VISIBLE);
				viewHolder.nameText.setText(singer.name);
				// Requests an 85x85 variant of the singer image URL before loading it, with a
				// placeholder drawable.
				String logo = ImageUrlHelper.adaptLogoUrl(singer.img, "85x85");
				SdkFacade.getImageLoader().loadImage(logo, viewHolder.logoView, R.drawable.a4m);
				convertView.setOnClickListener(new BaseClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("type", 2);
						intent.putExtra("singer_id", singer.id);
						intent.putExtra("title", singer.name);
						// audio_mode is forwarded from the Intent that opened the host activity,
						// defaulting to 0.
						intent.putExtra("audio_mode", activity.getIntent().getIntExtra("audio_mode", 0));
						intent.setClass(v.getContext(), AudioCatalogDetailActivity.class);
						activity.startActivityForResult(intent, 1001);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * True when some letter maps to this position; with a null map no row is a header.
	 */
	public boolean isSectionHeader(int index) {
		return letterIndex != null && letterIndex.containsValue(index);
	}

	/**
	 * Looks the letter up upper-cased, so with upper-case keys "b" returns the position stored for
	 * "B"; an absent letter or a null map gives -1.
	 */
	public int getPositionForLetter(String letter) {
		return letterIndex != null && letterIndex.containsKey(letter.toUpperCase()) ? letterIndex.get(letter.toUpperCase()) : -1;
	}

	/**
	 * A null result changes nothing. Otherwise the old rows and map entries are cleared, the new
	 * singers are added if present, and the result's map object itself becomes the field, so later
	 * changes to that map affect this adapter.
	 */
	public void setSortedResult(SingerIndex sortedResult) {
		if (null != sortedResult) {
			dataList.clear();
			if (null != letterIndex) {
				letterIndex.clear();
			}
			if (null != sortedResult.singers) {
				dataList.addAll(sortedResult.singers);
			}
			letterIndex = sortedResult.sectionIndexMap;
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		View letterView;
		View singerView;
		TextView letterText;
		ImageView logoView;
		TextView nameText;

		/**
		 * Finds both row parts and their children once per inflated row.
		 */
		public ViewHolder(View convertView) {
			letterView = convertView.findViewById(R.id.ajj);
			singerView = convertView.findViewById(R.id.ajl);
			letterText = (TextView) convertView.findViewById(R.id.ajk);
			logoView = (ImageView) convertView.findViewById(R.id.ajm);
			nameText = (TextView) convertView.findViewById(R.id.ajn);
		}

	}
}
