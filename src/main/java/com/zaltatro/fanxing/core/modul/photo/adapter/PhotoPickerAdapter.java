/*
 * Drives a photo picker grid where position 0 is a camera cell and each later position p shows
 * photos[p - 1]. Selection is held in two places that the check-view handler keeps in step: each
 * entry's isSelected flag and the PreviewSelection singleton's selected list, whose order gives
 * the number shown on each cell. In multi-choice mode, tapping a photo opens the preview screen
 * for a result with request code 11, and tapping its check view toggles selection up to maxCount.
 * In single-choice mode, tapping a photo reports its path, size and larger side to the callback.
 * Every cell is square, sized once from the screen width.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.preview.PreviewImageFragment;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.PreviewSelection;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Null until setPhotos receives a non-empty list; getItemCount allows null, but
     * getSelectedCount needs this set.
     */
    private List<ImageEntry> photos;
    private PhotoPickerCallback listener;

    private int itemSize;
    private int spacing;
    private int screenWidth;

    private boolean multiChoice;
    private boolean useCrop;

    private int maxCount;

    /**
     * Used by the check-view handler to refresh index labels; while it is unset,
     * refreshCheckStates returns without doing anything.
     */
    private RecyclerView recyclerView;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.a6r: {
                    // The item view's R.id.a6r tag holds its holder, set on every bind, so
                    // holder.position is the current adapter position.
                    PickerViewHolder holder = (PickerViewHolder) view.getTag(R.id.a6r);
                    if (holder.position == 0) {
                        if (listener != null) {
                            listener.onCameraClick();
                        }
                    } else {
                        if (multiChoice) {
                            // Subtracting one turns the adapter position into the photos index,
                            // skipping the camera cell.
                            openPreview(holder.position - 1);
                        } else {
                            if (listener != null && holder.entry != null) {
                                // The larger dimension is reported as the resolution; a 1920x1080
                                // image reports 1920.
                                listener.onPhotoClick(holder.entry.getPath(), holder.entry.getSize(), Math.max(holder.entry.width, holder.entry.height));
                            }
                        }
                    }
                }
                break;
                case R.id.a6u:
                    if (multiChoice) {
                        // The check view's R.id.a6r tag holds the ImageEntry itself, not the
                        // holder.
                        ImageEntry entry = (ImageEntry) view.getTag(R.id.a6r);
                        if (entry.isSelected) {
                            // The flag changes only when PreviewSelection reports success, so the
                            // flag and the shared list stay in agreement.
                            boolean removed = PreviewSelection.getInstance().removeSelected(entry);
                            if (removed) {
                                entry.isSelected = false;
                            }
                        } else {
                            //超过最大选择数,提示
                            if (PreviewSelection.getInstance().getSelectedImages().size() >= maxCount) {
                                // Reached when the selection is already full, for example 9 of
                                // maxCount 9; the handler shows a toast and returns before any
                                // refresh or callback.
                                String max = String.format("最多可选择%d张", maxCount);
                                ToastUtils.showShort(max);
                                return;
                            }
                            boolean added = PreviewSelection.getInstance().addSelected(entry);
                            if (added) {
                                entry.isSelected = true;
                            }
                        }
                        // All visible cells are rebound because one removal shifts the numbers of
                        // later selections; with A, B and C selected, removing A renumbers B to 1
                        // and C to 2.
                        refreshCheckStates(recyclerView);
                        if (listener != null && entry != null) {
                            // The callback fires on both selecting and deselecting, with the
                            // entry's path.
                            listener.onPhotoSelected(entry.getPath());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public PhotoPickerAdapter(Activity activity, boolean multiChoice, boolean useCrop, int maxCount, int space, int spanCount) {
        this.multiChoice = multiChoice;
        this.useCrop = useCrop;
        this.activity = activity;
        this.maxCount = maxCount;

        screenWidth = AndroidUtils.getScreenWidth(activity);
        spacing = AndroidUtils.dpToPx(FxApplication.appContext, space);
        // Cell size is screen width minus the gaps between columns, divided by the column count: a
        // 1080px screen with 6px spacing and 3 columns gives (1080 - 12) / 3 = 356px.
        itemSize = (screenWidth - (spanCount - 1) * spacing) / spanCount;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Only attached children are rebound; holders off screen pick up the new state when they are
     * next bound.
     */
    public void refreshCheckStates(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) continue;
            try {
                // 通过反射取出子View对应的ViewHolder并重新绑定
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Gets each child's holder from its layout params through the field mViewHolder and
                // rebinds it at its adapter position. Any failure is printed and that child is
                // skipped.
                Field mViewHolderField = RecyclerView.LayoutParams.class.getDeclaredField("mViewHolder");
                mViewHolderField.setAccessible(true);
                RecyclerView.ViewHolder mViewHolder = (RecyclerView.ViewHolder) mViewHolderField.get(lp);
                recyclerView.getAdapter().bindViewHolder(mViewHolder, mViewHolder.getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openPreview(int selectPosition) {
        // The preview reads its images, start position and raw-button setting from the singleton,
        // so these are set before launch; only the max count and confirm text go in the Bundle.
        PreviewSelection.getInstance().setRawButtonHidden(true);
        PreviewSelection.getInstance().setSelectedPosition(selectPosition);
        PreviewSelection.getInstance().setSharedImages(photos);
        Bundle args = new Bundle();
        args.putInt("max_selected_image_count", maxCount);
        args.putString("confirm_text", "完成");
        // The result returns to the activity's onActivityResult under request code 11.
        SVFragContainerActivity.startFragContainerForResult(activity, PreviewImageFragment.class, "", args, 11);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because createPhotoHolder builds every holder this adapter returns.
        PickerViewHolder viewHolder = (PickerViewHolder) holder;
        recycleHolder(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickerViewHolder viewHolder = (PickerViewHolder) holder;
        bindPhotoHolder(viewHolder, position);
    }

    public PickerViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gv, parent, false);
        // Every cell, the camera cell included, becomes an itemSize square.
        setItemSize(view, viewType);
        PickerViewHolder holder = new PickerViewHolder(view);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.checkView.setOnClickListener(itemClickListener);
        return holder;
    }

    private void setItemSize(View thumbnailView, int viewType) {
        // Inflating with the parent attached RecyclerView layout params, which extend
        // MarginLayoutParams, so this cast holds.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) thumbnailView.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        thumbnailView.setLayoutParams(layoutParams);
    }

    public void bindPhotoHolder(PickerViewHolder holder, int position) {
        // The holder is tagged on every bind, so click handling always sees the position from the
        // latest bind.
        holder.itemView.setTag(R.id.a6r, holder);
        // Only position 0 has view type 0, the camera cell.
        if (getItemViewType(position) == 0) {
            // A null entry makes a tap on this cell go to onCameraClick, never to the photo
            // branch.
            holder.bind(position, null);
            holder.thumbnail.setVisibility(View.INVISIBLE);
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.bq);
        } else {
            ImageEntry entry = getPhotos().get(position - 1);
            holder.checkView.setTag(R.id.a6r, entry);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            if (multiChoice) {
                holder.checkView.setVisibility(View.VISIBLE);
                // indexOf plus one gives the 1-based selection order; an unselected entry gets -1
                // + 1 = 0 and an empty label, while the third selected image shows "3".
                int selectedIndex = PreviewSelection.getInstance().getSelectedImages().indexOf(entry) + 1;
                // The label's selected state follows the entry's flag, while its number comes from
                // the shared list.
                holder.indexLabel.setSelected(entry.isSelected);
                holder.indexLabel.setText(selectedIndex > 0 ? Integer.toString(selectedIndex) : "");
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            if (position > 0 && position <= photos.size()) {
                ImageEntry entryImage = photos.get(position - 1);
                holder.bind(position, entryImage);
                // The thumbnail is loaded by Glide as a bitmap straight from the local file path.
                Glide.with(holder.thumbnail.getContext())
                        .asBitmap()
                        .load(new File(entryImage.getPath()))
                        .into(holder.thumbnail);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the camera cell, so with no photos the grid still shows the camera.
        return (photos == null ? 0 : photos.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 to 3 follow position % 3 but only the camera type is used when binding; position
        // 4 gives 4 % 3 = 1, type 2.
        int columnPosition = position % 3;
        if (position == 0) {
            return 0;
        }
        if (columnPosition == 0) {
            return 1;
        } else if (columnPosition == 1) {
            return 2;
        } else if (columnPosition == 2) {
            return 3;
        }
        return 1;
    }

    public void recycleHolder(PickerViewHolder holder) {
        super.onViewRecycled(holder);
        // The camera holder is left as it is; photo holders hide the check view and clear the
        // image, since setImageResource(0) removes the drawable.
        if (holder.position > 0) {
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.thumbnail.setImageResource(0);
        }
    }

    public void setListener(PhotoPickerCallback listener) {
        this.listener = listener;
    }

    public void setPhotos(List<ImageEntry> photos) {
        // A null or empty list is ignored, so the current photos stay and the grid is not cleared.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        if (this.photos == null) {
            this.photos = new ArrayList<ImageEntry>();
        } else {
            this.photos.clear();
        }
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public List<ImageEntry> getPhotos() {
        return photos;
    }

    /**
     * Counts the entries' own flags rather than the size of the PreviewSelection list.
     */
    public int getSelectedCount() {
        int selectCount = 0;
        for (ImageEntry item : photos) {
            if (item.isSelected) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * position is the adapter position from the last bind, and entry is null for the camera cell.
     */
    protected static class PickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView placeholder;
        private View checkView;
        private TextView indexLabel;
        private int position;
        private ImageEntry entry;

        public PickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.a6s);
            placeholder = (ImageView) itemView.findViewById(R.id.a6t);
            checkView = itemView.findViewById(R.id.a6u);
            indexLabel = (TextView) itemView.findViewById(R.id.a6v);
        }

        public void bind(int position, ImageEntry entry) {
            this.position = position;
            this.entry = entry;
        }
    }

    public interface PhotoPickerCallback {
        public void onCameraClick();

        /**
         * resolution is the larger of the image's width and height.
         */
        public void onPhotoClick(String path, long size, int resolution);

        public void onPhotoSelected(String path);
    }
}
