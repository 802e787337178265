/*
 * Fills a three-column grid with OpusInfo entries. The constructor fixes every cell's size once
 * from the screen width. onBindViewHolder then sizes each cell, shows rank badges in ranking
 * lists, loads a cover through Glide, and shows either the college name or the like count
 * depending on the list type. A tap on a cover goes to OnOpusClickListener with the whole list and
 * the position. A tap on a college name opens CollegeVideoActivity using the OpusInfo stored as
 * that view's tag. setOpusList replaces the data and addOpusList appends to it.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Values for the constructor's list type: rankingType turns on the top-three badges, and
	 * collegeType shows the college name instead of likes.
	 */
	public static int rankingType = 1;
	public static int collegeType = 2;
	public static int plainType = 3;

	private Activity activity;
	private Fragment fragment;
	private View.OnClickListener itemClickListener;
	private int listType;

	/**
	 * getItemViewType returns only itemType, so every position is bound as an item and takes one
	 * span.
	 */
	private final int headerType = 0;
	private final int itemType = 1;

	private OnOpusClickListener clickListener;
	private List<OpusInfo> opusList = new ArrayList<>();
	/**
	 * Cell sizes in pixels, computed once in the constructor and applied on every bind.
	 */
	private int itemHeight, margin;
	private boolean autoPlay = true;
	private int itemWidth;

	public OpusListAdapter(Fragment fragment, int lastType) {
		// One listener is shared by every college-name view; it reads its entity from the tag that
		// onBindViewHolder sets under R.id.a9j.
		this.itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastDoubleClick()) {
					return;
				}
				Object tag = v.getTag(R.id.a9j);
				if (tag instanceof OpusInfo) {
					OpusInfo info = (OpusInfo) tag;
					// activity is assigned below, after this listener is created, but before any
					// click can reach it.
					CollegeVideoActivity.launch(activity, info.college_name, new Bundle());
				}
			}
		};
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listType = lastType;
		// Example: a 1080 px screen with 1 dp = 3 px gives (1080 - 3) / 3 = 359 px wide; the
		// height is 359 * 4 / 3 + 0.5 = 479.17, truncated to 479 px (a 3:4 cell).
		itemWidth = (int) ((AndroidUtils.getScreenWidth(activity) - AndroidUtils.getOneDpInPx(activity)) / 3f);
		itemHeight = (int) (itemWidth * 4 / 3f + 0.5f);
	}

	@Override
	public int getItemViewType(final int position) {
		return itemType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type inflates the same layout.
		final View view = LayoutInflater.from(activity).inflate(R.layout.hr, parent, false);
		return new OpusViewHolder(view);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			// Installed only when the layout manager is a grid; header positions would span the
			// full row, and all others take one column.
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return getItemViewType(position) == headerType ? gridManager.getSpanCount() : 1;
				}
			});
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder t, final int position) {
		// Null entries are skipped entirely, so their holder keeps whatever it last showed.
		if (getItemViewType(position) != headerType && t instanceof OpusViewHolder && opusList.get(position) != null) {
			final OpusViewHolder viewHolder = (OpusViewHolder) t;
			final OpusInfo entity = opusList.get(position);
			viewHolder.bindPosition = position;
			// RecyclerView item layout params extend MarginLayoutParams, so this cast holds for
			// views it lays out.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) t.itemView.getLayoutParams();
			params.height = itemHeight;
			// position % 3 is the column; only column 0 gets a left margin, so each gap between
			// cells comes from the right margin of the cell on its left.
			if (position % 3 == 0) {
				params.setMargins(margin, margin, margin, 0);
			} else if (position % 3 == 1) {
				params.setMargins(0, margin, margin, 0);
			} else if (position % 3 == 2) {
				params.setMargins(0, margin, margin, 0);
			}
			viewHolder.itemView.setLayoutParams(params);
			ViewGroup.LayoutParams image_lp = viewHolder.coverImage.getLayoutParams();
			image_lp.height = itemHeight;
			viewHolder.coverImage.setLayoutParams(image_lp);

			if (entity.getLable_type() == 1) {
				viewHolder.labelIcon.setImageResource(R.drawable.adk);
				viewHolder.labelIcon.setVisibility(View.GONE);
			} else if (entity.getLable_type() == 2) {
				viewHolder.labelIcon.setImageResource(R.drawable.adj);
				viewHolder.labelIcon.setVisibility(View.GONE);
			} else if (entity.getLable_type() == 3) {
				viewHolder.labelIcon.setImageResource(R.drawable.adm);
				viewHolder.labelIcon.setVisibility(View.GONE);
			} else {
				viewHolder.labelIcon.setVisibility(View.GONE);
			}
			// Only positions 0 to 2 of a ranking list get a badge; every other case sets GONE so a
			// recycled holder drops an earlier badge.
			if (listType == rankingType) {
				if (position == 0) {
					viewHolder.rankIcon.setImageResource(R.drawable.a25);
					viewHolder.rankIcon.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					viewHolder.rankIcon.setImageResource(R.drawable.a27);
					viewHolder.rankIcon.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					viewHolder.rankIcon.setImageResource(R.drawable.a29);
					viewHolder.rankIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.rankIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.rankIcon.setVisibility(View.GONE);
			}

			// A new listener is made on each bind so it captures this bind's position. opusList is
			// always the ArrayList created at field init and is only cleared or appended, so the
			// cast holds; the receiver gets the live backing list.
			viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onOpusClick((ArrayList)opusList, position);
					}
				}
			});
			// Uses the same tag key that itemClickListener reads.
			viewHolder.collegeNameTv.setTag(R.id.a9j, entity);
			viewHolder.collegeNameTv.setOnClickListener(itemClickListener);


			// A GIF cover is used as given; otherwise the list cover is passed through
			// ImageUrlHelper with the base path. With neither set, no load is issued for this
			// bind.
			String url = null;
			if (!TextUtils.isEmpty(entity.getGif_cover())) {
				url = entity.getGif_cover();
			} else if (!TextUtils.isEmpty(entity.getListShowCover())) {
				url = ImageUrlHelper.adaptImageUrl(entity.getListShowCover(), getImageBasePath());
			}
			if (!TextUtils.isEmpty(url)) {
				// The load is tied to the fragment's lifecycle and fades in over 500 ms.
				Glide.with(fragment).load(url).transition(DrawableTransitionOptions.withCrossFade(500)).into(viewHolder.coverImage);
			}


			// College lists hide the icon and likes, and show the name only when it is non-empty.
			// Other lists hide the name, and a zero or negative like count is shown as "0".
			if (collegeType == listType) {
				ViewUtils.hide(viewHolder.collegeIcon, viewHolder.likesTv);
				if (TextUtils.isEmpty(entity.college_name)) {
					ViewUtils.hide(viewHolder.collegeNameTv);
				} else {
					ViewUtils.show(viewHolder.collegeNameTv);
					viewHolder.collegeNameTv.setText(entity.college_name);
				}
			} else {
				ViewUtils.hide(viewHolder.collegeNameTv);
				if (entity.getLikes() > 0) {
					viewHolder.likesTv.setText(formatLikeCount(entity.getLikes()));
				} else {
					viewHolder.likesTv.setText("0");
				}
			}
		}
	}

	private String getImageBasePath() {
		return "";
	}

	/**
	 * Counts up to 10000 are printed as plain digits, e.g. 9500 gives "9500"; larger counts go
	 * through String.format with the count expressed in ten-thousands as a double.
	 */
	private static String formatLikeCount(int likeCount) {
		String result = "";
		if (likeCount > 10000) {
			result += String.format(Locale.getDefault(), "", likeCount / 10000d) + "";
		} else {
			result += likeCount;
		}
		return result;
	}

	@Override
	public int getItemCount() {
		return opusList.size();
	}


	public boolean isOpusListEmpty() {
		return opusList == null ? true : opusList.isEmpty();
	}

	public void setClickListener(OnOpusClickListener listener) {
		clickListener = listener;
	}

	/**
	 * start is read before addAll, so the range begins at the old size: 12 items plus 6 new ones
	 * notifies positions 12 to 17. A null list is ignored.
	 */
	public void addOpusList(List<OpusInfo> list) {
		int start = opusList.size();
		if (list != null) {
			opusList.addAll(list);
			notifyItemRangeInserted(start, list.size());
		}
	}

	/**
	 * Unlike addOpusList, a null list makes addAll throw a NullPointerException; the whole grid is
	 * then refreshed.
	 */
	public void setOpusList(List<OpusInfo> list) {
		opusList.clear();
		opusList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list; changes made through it bypass the adapter's notifications.
	 */
	public List<OpusInfo> getOpusList() {
		return opusList;
	}

	public interface OnOpusClickListener {
		void onOpusClick(ArrayList<OpusInfo> opusList, int position);
	}

	public class OpusViewHolder extends RecyclerView.ViewHolder {

		public ImageView coverImage;
		public ImageView labelIcon;
		public ImageView rankIcon;
		public ImageView collegeIcon;
		public TextView collegeNameTv;
		public TextView likesTv;
		public int bindPosition;

		/**
		 * Child views are looked up once per holder and reused across binds; the cover gets a
		 * placeholder background built from a color and an icon.
		 */
		public OpusViewHolder(View itemView) {
			super(itemView);
			coverImage = (ImageView) itemView.findViewById(R.id.a9f);
			collegeNameTv = (TextView) itemView.findViewById(R.id.a9j);
			likesTv = (TextView) itemView.findViewById(R.id.a9i);
			rankIcon = (ImageView) itemView.findViewById(R.id.a9k);
			labelIcon = (ImageView) itemView.findViewById(R.id.a9g);
			collegeIcon = (ImageView) itemView.findViewById(R.id.a9h);
			coverImage.setBackground(BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.a9m, 0.7f));
		}
	}

}
