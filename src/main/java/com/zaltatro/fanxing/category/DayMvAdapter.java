/*
 * Backs the horizontal daily-pick list inside the category page's type-1 row. setData copies the
 * given list into its own list and refreshes everything. Each item is sized once, when its holder
 * is created, from the width, height and padding given to the constructor. Taps go to the
 * CategoryParentAdapter.ItemClickListener it was built with. The last position has its own view
 * type, so holders for it and for the other items carry different padding and are never swapped.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class DayMvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<OpusInfo> opusList = new ArrayList<>();
    /**
     * Reported with every click; setData overwrites it with the caller's type.
     */
    private int viewType = 1;
    private CategoryParentAdapter.ItemClickListener listener;
    private int itemWidth;
    private int itemHeight;
    private int padding;

    public DayMvAdapter(CategoryParentAdapter.ItemClickListener mOnListener, int[] wh, int padding) {
        this.listener = mOnListener;
        this.itemWidth = wh[0];
        this.itemHeight = wh[1];
        this.padding = padding;
    }

    /**
     * The caller's list is copied into opusList, so later changes to it are not seen; null simply
     * empties the list.
     */
    public void setData(List<OpusInfo> data, int viewType) {
        this.viewType = viewType;
        opusList.clear();
        if (data != null) {
            opusList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d6, parent, false);
        DayMvItemViewHolder holder = new DayMvItemViewHolder(view);
        bindItemLayout(holder, viewType);
        return holder;
    }

    /**
     * Example: itemWidth 300 and padding 10 give 310px cells padded on the left only, and a last
     * cell of 320px padded on both sides. Null holders, views or layout params stop the sizing
     * early.
     */
    private void bindItemLayout(DayMvItemViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }
        if (viewHolder.itemView != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (lp == null) {
                return;
            }
            // the last item also gets padding on its right side
            if (viewType != 1) {
                lp.width = itemWidth + padding;
                viewHolder.itemView.setPadding(padding, 0, 0, 0);
            } else {
                lp.width = itemWidth + padding * 2;
                viewHolder.itemView.setPadding(padding, 0, padding, 0);
            }
            viewHolder.itemView.setLayoutParams(lp);
        }

        if (viewHolder.coverView == null || viewHolder.coverView.getCoverIv() == null) {
            return;
        }

        RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) viewHolder.coverView.getCoverIv().getLayoutParams();
        if (imgLp != null) {
            imgLp.width = itemWidth;
            imgLp.height = itemHeight;
            viewHolder.coverView.getCoverIv().setLayoutParams(imgLp);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null entry leaves whatever the holder showed before.
        final OpusInfo opusInfo = opusList.get(position);

        if (opusInfo != null) {
            DayMvItemViewHolder viewHolder = (DayMvItemViewHolder) holder;
            SVDayMvItemView childItemView = viewHolder.coverView;
            viewHolder.position = position;

            String url = ImageUrlHelper.adaptImageUrl(opusInfo.getListShowCover(), getCoverSize());
            DraweeLoader.of(childItemView.getCoverIv())
                    .setUrl(url)
                    .setRoundingParams(RoundingParams.fromCornersRadius(AndroidUtils.dpToPx(childItemView.getCoverIv().getContext(), 4)))
                    .setPlaceholder(R.color.o_)
                    .load();

            childItemView.getPlayNumsTv().setText(ConvertUtil.formatCount(opusInfo.getViews()));
            childItemView.getTitleTv().setText(opusInfo.getTitle());
            childItemView.getAuthorTv().setText(opusInfo.getNick_name());

            childItemView.setVisibility(View.VISIBLE);
            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // viewType here is the field set by setData, not the holder's own item
                        // type; position is the one captured at this bind.
                        listener.onItemClick(v, opusInfo, position, viewType);
                    }
                }
            });

        }
    }

    private String getCoverSize() {
            return "373x497";
    }

    @Override
    public int getItemCount() {
        return opusList == null ? 0 : opusList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: five items give types 0, 0, 0, 0, 1; a single item is type 1 and gets padding
        // on both sides.
        return position != getItemCount() - 1 ? 0 : 1;
    }

    /**
     * Wraps the inflated SVDayMvItemView root; position records the index it was last bound to.
     */
    public static class DayMvItemViewHolder extends RecyclerView.ViewHolder {
        public SVDayMvItemView coverView;
        public int position;

        public DayMvItemViewHolder(View itemView) {
            super(itemView);
            coverView = (SVDayMvItemView) itemView;
        }
    }

}
