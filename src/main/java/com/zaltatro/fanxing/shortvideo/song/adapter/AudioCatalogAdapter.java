/*
 * Builds list rows that show a catalog's icon and tag name, and turns each row into a launcher for
 * a catalog screen. getView reuses row views through a holder stored as the view's tag and binds
 * the item at the given position. It attaches a click listener that stops shared audio playback,
 * packs the tag data and this adapter's mode into an Intent, starts the chosen activity for a
 * result and reports a click statistic. The hosting activity is held both for inflating rows and
 * for starting activities, so results return to it.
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
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * List rows of audio catalogs. A tap opens AudioCatalogDetailActivity with type 1 and the
 * catalog's numeric id (a singer tag: SingerCatalogsActivity), with request code 1001.
 */
public class AudioCatalogAdapter extends BaseListAdapter<AudioCatalog> {
	/**
	 * Used as the inflation context and as the caller of startActivityForResult, so the result for
	 * request 1001 arrives in this activity.
	 */
	private Activity activity;
	/**
	 * Passed unchanged as the audio_mode extra of every screen this adapter opens.
	 */
	private int mode;

	public AudioCatalogAdapter(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are found once and kept in the holder; otherwise the holder saved as the tag is
		// reused.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.iz, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.acs);
			viewHolder.title = (TextView) convertView.findViewById(R.id.act);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AudioCatalog audioCatalog = getItem(position);
		// A null item leaves the recycled row's earlier content and click listener in place.
		if (null != audioCatalog) {
			SdkFacade.getImageLoader().loadImage(audioCatalog.ico, viewHolder.icon, R.drawable.aae);
			viewHolder.title.setText(audioCatalog.tag_name);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Playback stops before the id is parsed, so it stops even when the tap goes
					// on to open nothing.
					AudioPlayer.getInstance().stop();
					Intent intent = new Intent();
					intent.putExtra("type", 1);
					intent.putExtra("title", audioCatalog.tag_name);
					int tagId = 0;
					try {
						// For example, tag_id "15" becomes 15, while "abc" throws and the handler
						// returns before any activity starts or the event is reported.
						tagId = Integer.parseInt(audioCatalog.tag_id);
					}catch (Exception e) {
						// Non-numeric tag id: the detail page cannot be opened
						return;
					}
					intent.putExtra("catalog_id", tagId);
					intent.putExtra("audio_mode", mode);
					// A singer tag (tag_type 2) opens the singer catalogues, under the tag's name.
					intent.setClass(activity, audioCatalog.tag_type == 2 ? SingerCatalogsActivity.class : AudioCatalogDetailActivity.class);
					activity.startActivityForResult(intent, 1001);
					// Reported only after a launch, with the raw string tag_id as the first value.
					StatEvents.reportEventWithTwoValues(activity, "fx3_shortvideo_music_class_click", audioCatalog.tag_id, "");
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
	

}
