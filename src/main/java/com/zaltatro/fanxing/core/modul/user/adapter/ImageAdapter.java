/*
 * Shows picked local images after a fixed add-image tile, loading each picture from its file path
 * through ImageLoader. The list is seeded with a null entry, so position 0 is the tile and real
 * images start at 1. Each item view carries its position as a tag, and the adapter itself is the
 * click listener: it reads that tag and forwards it to the registered OnItemClickListener.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.modul.user.entity.ImageInfo;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter implements View.OnClickListener{

	private Context      context;
	private ImageLoader  imageLoader;
	private OnItemClickListener listener;
	/**
	 * Index 0 holds null for the add tile and getItemCount counts it, so the count is one more
	 * than the number of images.
	 */
	private ArrayList<ImageInfo> images = new ArrayList<>();

	public interface OnItemClickListener{
		void onItemClick(View v, int pos);
	}

	public ImageAdapter(Context context, ImageLoader imageLoader){
		images.add(null);
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createImageViewHolder(parent,viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImage((ImageViewHolder)holder,position);
	}

	public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context)
				.inflate(R.layout.lb, null);
		// One shared listener serves every item; the position comes from the view's tag set at
		// bind time.
		v.setOnClickListener(this);
		return new ImageViewHolder(v);
	}

	public void bindImage(ImageViewHolder holder, int position) {
		// container is the item root, the same view that receives clicks, so the tag is refreshed
		// on every bind as holders get reused.
		holder.container.setTag(position);
		if(position == 0) { //first, add image
			holder.imageView.setImageResource(R.drawable.a6z);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
		}else {
			ImageInfo imageInfo = images.get(position);
			// Setting the placeholder first clears any picture left by a recycled holder before
			// the new load finishes.
			holder.imageView.setImageResource(R.drawable.yq);
			imageLoader.displayImage("file://" + imageInfo.path,holder.imageView,R.drawable.yq);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	class  ImageViewHolder extends RecyclerView.ViewHolder {

		public RelativeLayout container;
		public ImageView      imageView;

		public ImageViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView;
			imageView = (ImageView) itemView.findViewById(R.id.ann);
		}
	}

	public void addImage(ImageInfo info){
		images.add(info);
		// Refreshes the whole list rather than only the inserted item.
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(listener != null) {
			listener.onItemClick(v, (Integer) v.getTag());
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		// Null is ignored, so a listener once set cannot be cleared through this method.
		if(listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * Position 0 returns null for the add tile; image positions start at 1.
	 */
	public ImageInfo getImage(int position){
		return images.get(position);
	}
}
