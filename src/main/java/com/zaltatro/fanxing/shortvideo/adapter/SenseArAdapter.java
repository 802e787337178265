/*
 * Feeds one group of filter items from an ItemAdapterView provider into an AdapterView as 56dp
 * square cells with a thumbnail, name, mask and icons. Selection lives in the provider: each bind
 * reads isSelected to set the mask, and taps call selectItem and then onItemClick, so the provider
 * and the masks stay in step. Group 0, position 0 is a fixed "无" entry that is not read from the
 * provider. Its first bind registers it as the anchor view and, if no view is selected yet, as
 * item (0,0). onItemClick and onItemLongClick are left to concrete subclasses of this abstract
 * class.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.ItemAdapterView;
import com.zaltatro.fanxing.shortvideo.controller.ListController;
import com.zaltatro.fanxing.shortvideo.controller.VideoFilterItem;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public abstract class SenseArAdapter extends BaseAdapter implements ListController.ItemClickListener {

	private Context context;
	private ItemAdapterView provider;
	/**
	 * Index of the provider group this adapter shows; it is passed to the provider together with
	 * every position.
	 */
	private int groupId;

	public SenseArAdapter(Context mContext, ItemAdapterView mProvider, int mCurrentGroupId) {
		context = mContext;
		provider = mProvider;
		groupId = mCurrentGroupId;
	}

	@Override
	public int getCount() {
		return provider.getGroupSize(groupId);
	}

	@Override
	public Object getItem(int position) {
		return getSenseArInfo(position);
	}

	public VideoFilterItem getSenseArInfo(int position) {
		return provider.getItem(groupId, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its tagged holder when one is given. Listeners, mask, icons, text and
	 * image are all set again on every call, because a recycled cell may have shown another
	 * position.
	 */
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View mConvertView = convertView;
		SenseArViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the cell has no layout params of its own; the
			// AbsListView params set below give it its 56dp size.
			mConvertView = LayoutInflater.from(context).inflate(R.layout.ka, null, false);
			holder = new SenseArViewHolder();
			holder.setDownloadIcon((ImageView) mConvertView.findViewById(R.id.aj6));
			holder.setThumbImage((ImageView) mConvertView.findViewById(R.id.aj4));
			holder.setNameText((TextView) mConvertView.findViewById(R.id.aj7));
			holder.setDownloadingIcon((ImageView) mConvertView.findViewById(R.id.aj5));
			holder.setMask(mConvertView.findViewById(R.id.aj8));
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AndroidUtils.dpToPx(context, 56),
					AndroidUtils.dpToPx(context, 56));
			mConvertView.setLayoutParams(layoutParams);
			mConvertView.setTag(holder);
			
		} else {
			holder = (SenseArViewHolder) mConvertView.getTag();
		}
		
		if (groupId == 0 && position == 0) {
			holder.getDownloadIcon().setVisibility(View.GONE);
		} else {
			holder.getDownloadIcon().setVisibility(View.GONE);
		}

		// Final copies let the anonymous listeners capture the cell and holder, since mConvertView
		// may be reassigned above.
		final View finalConvertView = mConvertView;
		final SenseArViewHolder finalHolder = holder;
		mConvertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the selected item deselects it. The mask moves to the anchor view and
				// item (0,0) becomes the provider's current item and is reported through
				// onItemClicked.
				if (provider.isSelected(groupId, position)) {
					FxLogger.debug("ISenseArView", "cancel " + groupId + " " + position);
					if(provider.getAnchorView() != null) {
						View mView = provider.getAnchorView().findViewById(R.id.aj8);
						mView.setVisibility(View.VISIBLE);
					}
					//两个View 只有其中一个被选中的时候，其mask显示
					finalConvertView.findViewById(R.id.aj8).setVisibility(View.GONE);

					//点击隐藏后，要更新其状态
					provider.selectItem(0, 0, provider.getAnchorView());
					onItemClick(provider.getAnchorView(),0,0);
				} else {
					FxLogger.debug("ISenseArView", "select " + groupId + " " + position);
					// Clears the mask on both the selected and anchor views before showing this one,
					// so only one mask is visible.
					View lastView = provider.getSelectedView();
					if (lastView != null && lastView.findViewById(R.id.aj8) != null) {
						lastView.findViewById(R.id.aj8).setVisibility(View.GONE);
					}

					if(provider.getAnchorView() != null) {
						View view = provider.getAnchorView().findViewById(R.id.aj8);
						if (view != null){
							view.setVisibility(View.GONE);
						}
					}

					finalHolder.getMask().setVisibility(View.VISIBLE);
					provider.selectItem(groupId, position, finalConvertView);
					onItemClick(finalConvertView,groupId,position);
				}
			}
		});

		// A tap on the download icon is passed to onItemLongClick with the same cell, group and
		// position.
		holder.getDownloadIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemLongClick(finalConvertView, groupId, position);
			}
		});

		// Stops any animation left over from a recycled cell before hiding the downloading icon.
		holder.getDownloadingIcon().clearAnimation();
		holder.getDownloadingIcon().setVisibility(View.GONE);

		// Group 0, position 0 is the "无" entry. The first time it binds with no selected view, the
		// provider records it as item (0,0).
		if (groupId == 0 && position == 0 && provider.getSelectedView() == null) {
			// This runs before the mask line below, which reads the selection back from the
			// provider.
			provider.selectItem(0, 0, mConvertView);
		}

		// Mask state always comes from the provider, not from whatever the recycled view showed
		// before.
		holder.getMask().setVisibility(provider.isSelected(groupId, position) ? View.VISIBLE : View.GONE);

		if (groupId == 0 && position == 0) {
			holder.getNameText().setText("无");
			SdkFacade.getImageLoader().loadImage(null, holder.getThumbImage(), R.drawable.aeq);
		} else {
			// Reached only for positions other than the "无" entry, so the item is read from the
			// provider here.
			VideoFilterItem item = getSenseArInfo(position);
			holder.getNameText().setText(item.getName());
			// A positive icon resource is set directly. Otherwise the SDK image loader loads the
			// thumbnail from the item's folder path, with R.drawable.aep passed as its drawable.
			if (item.getIconRes() > 0) {
				holder.getThumbImage().setImageResource(item.getIconRes());
			} else {
				SdkFacade.getImageLoader().loadImage(item.getFolderPath(), holder.getThumbImage(), R.drawable.aep);
			}
		}
		
		// The entry becomes the anchor view only while none is set.
		if (groupId == 0 && position == 0 && provider.getAnchorView() == null) {
			provider.setAnchorView(mConvertView);
		}
		return mConvertView;
	}

	/**
	 * Holds the cell's child views so they are looked up once per inflated cell; getView stores it
	 * in the cell's tag.
	 */
	public static class SenseArViewHolder {
		private View mask;
		private ImageView thumbImage, downloadIcon, downloadingIcon;

		private TextView nameText;

		public View getMask() {
			return mask;
		}

		public void setMask(View mMask) {
			mask = mMask;
		}

		public ImageView getThumbImage() {
			return thumbImage;
		}

		public void setThumbImage(ImageView mThumsIgv) {
			thumbImage = mThumsIgv;
		}

		public ImageView getDownloadIcon() {
			return downloadIcon;
		}

		public void setDownloadIcon(ImageView mDownLoadIgv) {
			downloadIcon = mDownLoadIgv;
		}

		public ImageView getDownloadingIcon() {
			return downloadingIcon;
		}

		public void setDownloadingIcon(ImageView mDownloadingIgv) {
			downloadingIcon = mDownloadingIgv;
		}

		public TextView getNameText() {
			return nameText;
		}

		public void setNameText(TextView mNameTv) {
			nameText = mNameTv;
		}

	}
}
