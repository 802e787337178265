/*
 * Builds each cell in code and binds either an attached picture or the trailing add cell, passing
 * taps to one listener with the picture (or null) and its position. setData copies the given list
 * into the adapter's own list and rebinds everything. The add cell exists only while fewer than
 * MAX_PHOTOS pictures are attached, so with four pictures the row shows four cells and no add
 * cell.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of pictures attached to a feedback: each picture with a delete mark (and a retry note
 * when its upload failed), followed by an add cell while fewer than MAX_PHOTOS are attached.
 * Square cells as high as the list.
 */
public class FeedbackPhotoAdapter extends RecyclerView.Adapter<FeedbackPhotoAdapter.PhotoHolder> {

    /**
     * Cap on attached pictures; at this count getItemCount stops adding the add cell.
     */
    public static final int MAX_PHOTOS = 4;

    public interface PhotoActionListener {
        /**
         * A picture (info) or the add cell (info null, position = number of pictures) was tapped.
         */
        void onPhotoClick(FeedbackPhotoInfo info, int position);

        void onPhotoDelete(FeedbackPhotoInfo info, int position);
    }

    private final Context context;
    /**
     * The adapter's own copy of the pictures; positions below its size are pictures, and the
     * position equal to its size is the add cell.
     */
    private final List<FeedbackPhotoInfo> items = new ArrayList<>();
    private PhotoActionListener listener;

    public FeedbackPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setOnPhotoActionListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null list clears the row, leaving only the add cell.
     */
    public void setData(List<FeedbackPhotoInfo> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two pictures give 3 cells with the add cell last; four pictures give 4 cells and no add
        // cell.
        return items.size() < MAX_PHOTOS ? items.size() + 1 : items.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells take the list's fixed height as their side; if the list has no positive fixed
        // height they wrap content in both directions.
        int side = parent.getLayoutParams() != null && parent.getLayoutParams().height > 0
                ? parent.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // An 8 dp gap to the right of each cell, converted to pixels by screen density.
        int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
        FrameLayout cell = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
        params.rightMargin = gap;
        cell.setLayoutParams(params);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The label covers the whole picture: it carries the "+" on the add cell and the retry
        // note on a failed upload.
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView delete = new TextView(context);
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x99000000);
        delete.setGravity(Gravity.CENTER);
        // A 20 dp delete mark pinned to the top right corner, added last so it sits above the
        // picture and label.
        int mark = (int) (20 * context.getResources().getDisplayMetrics().density);
        cell.addView(delete, new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.RIGHT));
        return new PhotoHolder(cell, image, label, delete);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        final int index = position;
        // Positions past the list bind the add cell, for which info stays null.
        final FeedbackPhotoInfo info = index < items.size() ? items.get(index) : null;
        if (info == null) {
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(0xFFEEEEEE);
            holder.label.setText("+");
            holder.label.setTextColor(0xFF999999);
            holder.label.setTextSize(28);
            holder.label.setBackgroundColor(Color.TRANSPARENT);
            holder.delete.setVisibility(View.GONE);
        } else {
            // A recycled bitmap can't be drawn, so the picture is loaded from its picked Uri
            // instead.
            if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
                holder.image.setImageBitmap(info.getBitmap());
            } else {
                holder.image.setImageURI(info.getLocalUri());
            }
            holder.label.setText(info.isRetry() ? "上传失败\n点击重试" : "");
            holder.label.setTextColor(Color.WHITE);
            holder.label.setTextSize(12);
            // The dark backing shows only with the retry note; it is reset to transparent
            // otherwise because holders are reused between cells.
            holder.label.setBackgroundColor(info.isRetry() ? 0x99000000 : Color.TRANSPARENT);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoDelete(info, index);
                    }
                }
            });
        }
        // Bound on every cell; the add cell reports null info with a position equal to the number
        // of pictures.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(info, index);
                }
            }
        });
    }

    /**
     * Keeps the three child views so binding needn't look them up.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;
        final TextView delete;

        PhotoHolder(View itemView, ImageView image, TextView label, TextView delete) {
            super(itemView);
            this.image = image;
            this.label = label;
            this.delete = delete;
        }
    }
}
