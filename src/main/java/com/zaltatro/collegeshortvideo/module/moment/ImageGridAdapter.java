/*
 * Keeps up to nine picked images or videos in one list and turns that list into grid cells, each a
 * third of the usable screen width. createItemView builds a fresh view and stores a ViewHolder in
 * its tag, and bindItemView reads that tag, so each view must be created here before it is bound.
 * A cell is either the trailing add cell, wired to the caller's add listener, or an image cell
 * whose picture opens a preview and whose delete button removes the entry. Every change to the
 * list ends in notifyDataChanged, which reports the new cell count to the registered listener.
 */
package com.zaltatro.collegeshortvideo.module.moment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.util.MediaUtils;
import com.zaltatro.fanxing.core.modul.photo.preview.PreviewImageFragment;
import com.zaltatro.shortvideo.badge.StrokeBadge;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理多图展示和选择图片的适配器
 */
public class ImageGridAdapter {
    private Activity hostActivity;
    private View.OnClickListener addClickListener, deleteOutClickListener;
    private int itemSize;
    private List<ImageEntry> imageList = new ArrayList<ImageEntry>();
    /**
     * Black at alpha 38 of 255, shown as the placeholder while Glide loads a picture.
     */
    private ColorDrawable maskDrawable = new ColorDrawable(Color.argb(38, 0, 0, 0));
    private StrokeBadge playIcon;

    public ImageGridAdapter(Activity hostActivity, View.OnClickListener addClickListener,
            View.OnClickListener deleteOutClickListener) {
        this.hostActivity = hostActivity;
        this.addClickListener = addClickListener;
        this.deleteOutClickListener = deleteOutClickListener;
        // Screen width less 15dp on each side and 5dp for each of the two gaps, split into three;
        // at 1080px wide and three pixels per dp that is (1080 - 90 - 30) / 3 = 320px per side.
        this.itemSize = (AndroidUtils.getScreenWidth(hostActivity) - AndroidUtils.dpToPx(hostActivity, 15.0F) * 2
                - AndroidUtils.dpToPx(hostActivity, 5.0F) * 2) / 3;
        setup();
    }

    public int getMaxCount() {
        return 9;
    }

    public int getCount() {
        // One extra cell for the add button until the list is full: 4 images give 5 cells, 9
        // images give 9 cells with no add cell.
        return imageList.size() < getMaxCount() ? imageList.size() + 1 : getMaxCount();
    }

    public ImageEntry getItem(int position) {
        // Positions past the list, such as the add cell, map to null.
        return position < imageList.size() ? imageList.get(position) : null;
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.al, parent, false);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        view.setLayoutParams(itemParams);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.root = view;
        holder.image = (ImageView) view.findViewById(R.id.hr);
        holder.addButton = (ImageView) view.findViewById(R.id.hq);
        holder.deleteButton = (ImageView) view.findViewById(R.id.hs);
        holder.videoIcon = (ImageView) view.findViewById(R.id.ht);
        // One play badge is created lazily and shared as the drawable of every cell's video icon.
        if (playIcon == null) {
            playIcon = new StrokeBadge(hostActivity);
        }
        holder.videoIcon.setImageDrawable(playIcon);
        holder.videoIcon.setVisibility(View.GONE);
        return view;
    }

    public View bindItemView(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        switch (getItemType(position)) {
            case 0:
                // The whole cell acts as the add button; clearing the delete tag keeps an old
                // entry from being removed through a reused view.
                holder.root.setOnClickListener(addClickListener);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.deleteButton.setTag(null);
                break;
            case 1:
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                // Clearing the root click stops the add listener firing from a view that was bound
                // as an add cell before.
                holder.root.setOnClickListener(null);
                holder.image.setOnClickListener(previewClickListener);
                ImageEntry imageEntry = getItem(position);
                if (MediaUtils.isVideo(imageEntry.getPath())) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
                if (imageEntry != null) {
                    Glide.with(holder.image.getContext()).load(new File(imageEntry.getPath()))
                            .apply(new RequestOptions().placeholder(maskDrawable)).into(holder.image);
                    holder.deleteButton.setOnClickListener(deleteClickListener);
                    holder.deleteButton.setTag(imageEntry);
                    // The entry is stored under the image view's id key so the preview listener
                    // can find its place in the list.
                    holder.image.setTag(R.id.hr, imageEntry);
                }
                break;
        }
        return convertView;
    }

    /**
     * Type 0 is the add cell, 1 an image cell. With 3 images, position 3 is 0 and positions 0 to 2
     * are 1; with no images the single cell is 0; with 9 images every cell is 1.
     */
    public int getItemType(int position) {
        int type = 1;
        if (imageList.size() < getMaxCount()) {
            if (imageList.size() <= 0 || imageList.size() >= getMaxCount()) {
                type = 0;
            } else {
                type = position == imageList.size() ? 0 : 1;
            }
        }
        return type;
    }

    public void setup() {
    }

    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the entry stored by bindItemView; a view without one, or an empty list, opens
            // nothing.
            Object tag = v.getTag(R.id.hr);
            if (tag == null || !(tag instanceof ImageEntry) || imageList.size() <= 0) {
                return;
            }
            ImageEntry imageEntry = (ImageEntry) tag;
            // indexOf uses ImageEntry equality, so the position is that of the first entry equal
            // to the tapped one.
            int currentIndex = imageList.indexOf(imageEntry);
            final ArrayList<String> imageList = new ArrayList<String>();
            for (ImageEntry l : ImageGridAdapter.this.imageList) {
                imageList.add(l.getPath());
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("preview_images", (ArrayList) ImageGridAdapter.this.imageList);
            bundle.putInt("preview_position", currentIndex);
            bundle.putBoolean("preview_only", true);
            SVFragContainerActivity.startFragContainerWithTitle(hostActivity, PreviewImageFragment.class, "", bundle);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the entry bound to this cell; an entry already gone from the list is
            // ignored, so a second tap does not notify again.
            if (imageList.contains(v.getTag())) {
                imageList.remove(v.getTag());
                notifyDataChanged();
                if (deleteOutClickListener != null) {
                    // The outer listener runs after the list and count are updated, and receives
                    // the delete button view.
                    deleteOutClickListener.onClick(v);
                }
            }
        }
    };

    public void addImages(List<ImageEntry> images) {
        // The batch is added whole or not at all: with 7 images held, 3 more (10 in total) are
        // dropped and nothing changes.
        if (images == null || (images.size() + imageList.size()) > getMaxCount()) {
            return;
        }
        imageList.addAll(images);
        notifyDataChanged();
    }

    public void addImage(ImageEntry image) {
        if (image != null) {
            imageList.add(image);
            notifyDataChanged();
        }
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener listener) {
        dataSetListener = listener;
    }

    private OnDataSetChangedListener dataSetListener;

    public void notifyDataChanged() {
        if (dataSetListener != null) {
            dataSetListener.onCountChanged(getCount());
        }
    }

    public List<ImageEntry> getImages() {
        // Returns the live list, so edits made by the caller change the grid without notifying the
        // listener.
        return imageList;
    }

    public int getRemainingCount() {
        // With 4 images held, 5 more may be added.
        return getMaxCount() - imageList.size();
    }

    public static interface OnDataSetChangedListener {
        public void onCountChanged(int count);
    }

    static class ViewHolder {
        public View root;
        public ImageView image;
        public ImageView addButton;
        public ImageView deleteButton;
        public ImageView videoIcon;
    }

}
