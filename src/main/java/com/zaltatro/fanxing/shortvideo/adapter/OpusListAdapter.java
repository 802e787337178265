/*
 * Drives a RecyclerView feed that mixes two row kinds, chosen by each OpusItem's data type. Type 1
 * rows show one work's title, author, counts, avatar and cover. Type 2 rows wrap a single
 * recommendation view that the host passes in through attachView2 and places with setPosition.
 * Binding stores the work and its position as tags on the clickable child views, and one shared
 * click listener reads those tags and routes by view id to an OnOpusActionListener. Of the list
 * helpers, only addData and setPosition notify the RecyclerView.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.homepage.listener.HomeAdapterCallback;
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.topic.ui.GuestHeadDelegate;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.shortvideo.entity.OpusItem;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpusListAdapter extends ViewHolderAdapter implements HomeAdapterCallback {
	/**
	 * Shared by all instances and created on the first avatar load.
	 */
	private static GuestHeadDelegate.CircleCrop circleTransform;

	/**
	 * Both like icons are loaded once in the constructor and reused on every bind.
	 */
	private Drawable likedIcon;
	private Drawable unlikedIcon;
	private Fragment fragment;
	/**
	 * Every type 2 holder wraps this same view instance.
	 */
	private View userRecView;

	@Override
	public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		return buildViewHolder(group, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseRecyclerAdapter.BaseViewHolder) holder, position);
	}

	public OpusListAdapter(Fragment fragment) {
		super();
		this.fragment = fragment;
		// setCompoundDrawables draws with each drawable's existing bounds, unlike the
		// intrinsic-bounds variant, so the bounds are set here at the drawable's minimum size.
		likedIcon = fragment.getContext().getResources().getDrawable(R.drawable.a99);
		unlikedIcon = fragment.getContext().getResources().getDrawable(R.drawable.a98);
		likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());
		unlikedIcon.setBounds(0, 0, unlikedIcon.getMinimumWidth(), unlikedIcon.getMinimumHeight());
	}

	/**
	 * viewType 1 inflates a new row and viewType 2 wraps userRecView; any other type returns null.
	 */
	public BaseRecyclerAdapter.BaseViewHolder<OpusItem> buildViewHolder(ViewGroup parent, int viewType) {
		BaseRecyclerAdapter.BaseViewHolder viewHolder = null;
		switch (viewType) {
			case 1:
				View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.hh, parent, false);
				viewHolder = new OpusViewHolder(itemView);
				break;
			case 2:
				viewHolder = new UserRecViewHolder(userRecView);
				break;
			default:
				break;
		}
		return viewHolder;
	}

	/**
	 * Only type 1 rows are bound here; the content of a type 2 row belongs to whoever built
	 * userRecView.
	 */
	public void bindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case 1:
				bindItem((OpusViewHolder) holder, position);
				break;
			default:
				break;
		}
	}

	@Override
	public void attachView2(View mUserRecView) {
		this.userRecView = mUserRecView;

	}

	@Override
	public void setPosition(int position) {
		// The position is clamped to the range 0 to the item count, so an out-of-range value
		// cannot throw. With 5 items, 9 becomes 5 (append at the end) and -3 becomes 0. The
		// inserted item has a null work and data type 2.
		int safePosition = Math.max(0, Math.min(position, this.getItemCount()));
		getDataList().add(safePosition, new OpusItem(null, 2));
		notifyItemInserted(safePosition);
	}

	/**
	 * Each bound view carries its work under tag key a8z and its adapter position under tag key
	 * tb; the clicked view's own id decides which callback runs.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object data = v.getTag(R.id.a8z);
			Object position = v.getTag(R.id.tb);
			BaseRecyclerAdapter.OnItemClickListener listener = getOnItemClickListener();
			if (!(listener instanceof OnOpusActionListener) && !(data instanceof OpusInfo && position instanceof Integer)) {
				return;
			}
			switch (v.getId()) {
				case R.id.mt:
					((OnOpusActionListener) listener).onUserClick((OpusInfo) data);
					break;
				// The like view itself is passed along so the listener can redraw it, for example
				// through setLikeCount.
				case R.id.a92:
					((OnOpusActionListener) listener).onLikeClick((OpusInfo) data, (Integer) position, (TextView) v);
					break;
				case R.id.a93:
					((OnOpusActionListener) listener).onCommentClick((OpusInfo) data, (Integer) position);
					break;
				case R.id.a94:
					((OnOpusActionListener) listener).onShareClick((OpusInfo) data, (Integer) position);
					break;
				case R.id.a8z:
					((OnOpusActionListener) listener).onItemClick((OpusInfo) data, (Integer) position);
					break;
				case R.id.tb:
					((OnOpusActionListener) listener).onTitleClick((OpusInfo) data);
					break;
			}
		}
	};

	public void bindItem(OpusViewHolder holder, int position) {
		OpusInfo entity = ((OpusItem) getItem(position)).getOpus();
		// Items with no work, such as the type 2 placeholder that setPosition inserts, get no
		// binding.
		if (entity == null) {
			return;
		}
		setClickHandlers(holder, entity, position);
		// The title is clickable only when both the topic id and the topic title are present.
		if (TextUtils.isEmpty(entity.topic_id) || TextUtils.isEmpty(entity.topic_title)) {
			holder.titleText.setText(entity.title);
			holder.titleText.setClickable(false);
		} else {
			SpannableString spanTitle = new SpannableString(String.format(Locale.getDefault(), "#%s %s", entity.topic_title, entity.title));
			// The colored span covers "#" plus the topic title. For a topic "abc" the text is
			// "#abc <title>" and the span runs from 0 to 4.
			spanTitle.setSpan(new ForegroundColorSpan(FxApplication.appContext.getResources().getColor(R.color.a3)), 0, entity.topic_title.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.titleText.setText(spanTitle);
			holder.titleText.setClickable(true);
		}
		holder.nickName.setText(entity.nick_name);
		if (!TextUtils.isEmpty(entity.college_name)) {
			holder.collegeName.setVisibility(View.VISIBLE);
			holder.collegeName.setText(entity.college_name);
		} else {
			holder.collegeName.setVisibility(View.GONE);
		}
		// The badge appears only when master_status equals 2.
		holder.masterBadge.setVisibility(entity.master_status == 2 ? View.VISIBLE : View.GONE);
		// Counts above zero are formatted by ConvertUtil; zero or less shows a fixed action word
		// instead. The like and comment lines below follow the same rule.
		holder.likeCount.setText(entity.likes > 0 ? ConvertUtil.formatCount(entity.likes) : "点赞");
		holder.commentCount.setText(entity.comments > 0 ? ConvertUtil.formatCount(entity.comments) : "评论");
		holder.shareCount.setText(entity.forwards > 0 ? ConvertUtil.formatCount(entity.forwards) : "分享");
		// The first flag of is_like, read through StatusBits, picks the liked or the unliked icon.
		holder.likeCount.setCompoundDrawables(StatusBits.hasFirstFlag(entity.is_like) ? likedIcon : unlikedIcon, null, null, null);
		// The avatar loads only for a non-empty URL that is not the system default image path. It
		// is requested at 45x45, resolved through CdnUrl, circle-cropped, shown with a placeholder
		// and cross-faded over 500 ms; otherwise the placeholder drawable is set directly.
		if (!TextUtils.isEmpty(entity.img) && !entity.img.contains("/fxusercmdavata/system.gif")) {
			String userUrl = ImageUrlHelper.adaptLogoUrl(entity.img, "45x45");
			if (circleTransform == null) {
				circleTransform = new GuestHeadDelegate.CircleCrop();
			}
			Glide.with(fragment)
					.load(CdnUrl.resolveUrl(userUrl))
					.apply(RequestOptions.placeholderOf(R.drawable.a8x))
					.apply(RequestOptions.bitmapTransform(circleTransform))
					.transition(DrawableTransitionOptions.withCrossFade(500))
					.into(holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.a8x);
		}
		// The GIF cover is preferred; if it is empty, the list cover is used, sized to 373x497.
		String gifCover = "";
		if (!TextUtils.isEmpty(entity.getGif_cover())) {
			gifCover = entity.getGif_cover();
		} else if (!TextUtils.isEmpty(entity.getListShowCover())){
			gifCover = ImageUrlHelper.adaptImageUrl(entity.getListShowCover(), "373x497");
		}
		Glide.with(fragment)
				.load(gifCover)
				.transition(DrawableTransitionOptions.withCrossFade(500))
				.into(holder.coverImage);
	}

	/**
	 * Tags are rewritten on every bind because holders are reused for other positions. The stored
	 * position is the one at bind time.
	 */
	public void setClickHandlers(OpusViewHolder holder, OpusInfo entity, int position) {
		holder.root.setTag(R.id.a8z, entity);
		holder.root.setTag(R.id.tb, position);
		holder.root.setOnClickListener(clickListener);
		holder.userArea.setTag(R.id.a8z, entity);
		holder.userArea.setTag(R.id.tb, position);
		holder.userArea.setOnClickListener(clickListener);
		holder.shareCount.setTag(R.id.a8z, entity);
		holder.shareCount.setTag(R.id.tb, position);
		holder.shareCount.setOnClickListener(clickListener);
		holder.commentCount.setTag(R.id.a8z, entity);
		holder.commentCount.setTag(R.id.tb, position);
		holder.commentCount.setOnClickListener(clickListener);
		holder.likeCount.setTag(R.id.a8z, entity);
		holder.likeCount.setTag(R.id.tb, position);
		holder.likeCount.setOnClickListener(clickListener);
		// The title gets only the work tag, which is all onTitleClick receives.
		holder.titleText.setTag(R.id.a8z, entity);
		holder.titleText.setOnClickListener(clickListener);
	}

	@Override
	public int getItemCount() {
		// A null data list counts as zero items.
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * If the last item is a work row, its work is returned; if it is the type 2 row, the item
	 * before it is used. With 5 items and the recommendation row last, index 3 is returned.
	 */
	public OpusInfo getLastOpus() {
		OpusInfo lastItem = null;
		if (dataList != null) {
			OpusItem last = (OpusItem) dataList.get(dataList.size() - 1);
			if (last.getDataType() == 1) {
				lastItem = last.getOpus();
			} else if (last.getDataType() == 2 && dataList.size() - 2 > 0) {
				lastItem = ((OpusItem) dataList.get(dataList.size() - 2)).getOpus();
			}
		}
		return lastItem;
	}

	@Override
	public boolean hasContent() {
		if (dataList != null) {
			for (Object item : dataList) {
				OpusItem dataItem = (OpusItem) item;
				if (dataItem.getDataType() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	public OpusInfo getFirstOpus() {
		// Returns the first item's work, which is null if that item is the type 2 row.
		return dataList == null ? null : ((OpusItem) dataList.get(0)).getOpus();
	}

	/**
	 * The contents are replaced in place with no change notification, so the RecyclerView shows
	 * them only after a notify call elsewhere.
	 */
	public void replaceData(List<OpusItem> data) {
		dataList.clear();
		if (data != null) {
			dataList.addAll(data);
		}
	}

	/**
	 * Appends without notifying, like replaceData; a null or empty list is ignored.
	 */
	public void appendData(List<OpusItem> data) {
		if (data != null && data.size() > 0) {
			dataList.addAll(data);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return ((OpusItem) getItem(position)).getDataType();
	}

	@Override
	public void addData(List dataSet) {
		if (dataSet != null && dataSet.size() > 0) {
			int insertCount = dataSet.size();
			int startPosition = dataList.size();
			dataList.addAll(dataSet);
			notifyItemRangeInserted(startPosition, insertCount);
		}
	}

	/**
	 * Builds a new list of type 1 works in order, leaving out the recommendation row.
	 */
	public ArrayList<OpusInfo> getOpusList() {
		List<OpusItem> dataWrappers = getDataList();
		ArrayList<OpusInfo> data = new ArrayList<>();
		for (OpusItem wrapper : dataWrappers) {
			if (wrapper.getDataType() == 1) {
				data.add(wrapper.getOpus());
			}
		}
		return data;
	}

	/**
	 * Applies the same text and icon rule as bindItem to a single like view, so it can be updated
	 * without rebinding the row.
	 */
	public void setLikeCount(TextView likeSum, OpusInfo opusInfo) {
		likeSum.setText(opusInfo.likes > 0 ? ConvertUtil.formatCount(opusInfo.likes) : "点赞");
		likeSum.setCompoundDrawables(StatusBits.hasFirstFlag(opusInfo.is_like) ? likedIcon : unlikedIcon, null, null, null);
	}

	/**
	 * Looks up each child view once per holder. The cover gets a background drawable made from a
	 * color and an icon, which stays behind the cover image.
	 */
	public static class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		public View root;
		public TextView titleText;
		public ImageView coverImage;
		public SVFrescoImageView avatar;
		public TextView nickName;
		public TextView collegeName;
		public View masterBadge;
		public TextView likeCount;
		public TextView commentCount;
		public TextView shareCount;
		public OpusViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			titleText = (TextView) itemView.findViewById(R.id.tb);
			coverImage = (ImageView) itemView.findViewById(R.id.t8);
			avatar = (SVFrescoImageView) itemView.findViewById(R.id.t_);
			nickName = (TextView) itemView.findViewById(R.id.ta);
			collegeName = (TextView) itemView.findViewById(R.id.a91);
			masterBadge = itemView.findViewById(R.id.a90);
			userArea = itemView.findViewById(R.id.mt);
			likeCount = (TextView) itemView.findViewById(R.id.a92);
			commentCount = (TextView) itemView.findViewById(R.id.a93);
			shareCount = (TextView) itemView.findViewById(R.id.a94);
			coverImage.setBackground(BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.a9m, 1.0F));
		}

		private View userArea;

		@Override
		public void bindData(Object o) {
			bindData((OpusItem) o);
		}

		public void bindData(OpusItem data) {

		}
	}

	/**
	 * Wraps the shared recommendation view and binds nothing itself.
	 */
	public static class UserRecViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

		public UserRecViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(Object o) {
			bindData((OpusItem) o);
		}

		public void bindData(OpusItem data) {

		}
	}

	/**
	 * Receives the routed clicks; the like callback also gets the like TextView so it can redraw
	 * it.
	 */
	public interface OnOpusActionListener extends BaseRecyclerAdapter.OnItemClickListener {
		void onUserClick(OpusInfo entity);

		void onLikeClick(OpusInfo entity, int position, TextView likeSum);

		void onCommentClick(OpusInfo opusEntity, int position);

		void onShareClick(OpusInfo opusEntity, int position);

		void onItemClick(OpusInfo opusEntity, int position);

		void onTitleClick(OpusInfo opusEntity);
	}
}
