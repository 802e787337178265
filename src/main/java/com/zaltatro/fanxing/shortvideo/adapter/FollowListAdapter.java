/*
 * Shows a horizontal strip of thumbnails for the videos that follow one opus, plus a final tile
 * that shows the total count and opens the full list. The owner must call setFollowOpus, setItems
 * and setTotalCount before binding, because bindFollowItem reads followOpus and items directly.
 * Both kinds of tile share itemClickListener. The listener tells them apart by what is stored
 * under the R.id.aw5 tag: an OpusInfo opens the player at that video, and the String id opens
 * VideoCollectionActivity with the total count attached.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoCollectionActivity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟拍列表
 */

public class FollowListAdapter extends RecyclerView.Adapter {
    /**
     * Total number of follow videos. It is shown on the last tile, capped by formatCount, and
     * copied into followOpus.cites when that tile is tapped.
     */
    private int totalCount = 0;
    private List<OpusInfo> items;
    private OpusInfo followOpus;
    /**
     * Rounds the cover corners by 5dp on both axes. It is applied after centerCrop in
     * bindFollowItem, so the crop happens first and the rounding is done on the cropped bitmap.
     */
    private RequestOptions requestOptions =
            new RequestOptions()
                    .transform(new RoundedBitmapTransformation(FxApplication.appContext, AndroidUtils.dpToPx(FxApplication.appContext, 5f), AndroidUtils.dpToPx(FxApplication.appContext, 5f)));

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFollowItem((FollowViewHolder) holder, position);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.o8, parent, false));
    }
    public void setFollowOpus(OpusInfo followOpus) {
        this.followOpus = followOpus;
    }

    public void bindFollowItem(FollowViewHolder holder, int position) {
        // The last position is always the count tile, whatever the list size. With 5 items,
        // getItemCount is 4, so positions 0 to 2 show covers and position 3 shows the count.
        if((position + 1) == getItemCount()) {
            holder.coverImage.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.countText.setText(formatCount(totalCount));
            // The tag is the parent opus id rather than an OpusInfo, so itemClickListener takes
            // the collection branch for this view.
            holder.addView.setTag(R.id.aw5, followOpus.id);
            holder.addView.setOnClickListener(itemClickListener);
        } else {
            // Holders are recycled between the two tile kinds, so each branch must set both views'
            // visibility.
            holder.addView.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.VISIBLE);
            final OpusInfo opusInfo = items.get(position);
            // Stamps the parent id onto each child before tagging it, so the click handler can
            // read follow_id straight from the tapped OpusInfo.
            opusInfo.follow_id = followOpus.id;
            holder.coverImage.setTag(R.id.aw5, opusInfo);
            //Glide加载封面
            Glide.with(holder.coverImage.getContext())
                    .load(opusInfo == null ? "" : opusInfo.list_cover)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(requestOptions)
                    .into(holder.coverImage);
            holder.coverImage.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Caps the label at two digits. For example, 120 gives "99+" and 7 gives "7".
     */
    private String formatCount(int count) {
        return count > 99 ? "99+" : (count + "");
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setItems(List<OpusInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the count tile and caps the total at 4. An empty list still yields 1
        // (just the count tile); a null list yields 0.
        return items == null ? 0 : Math.min(4, items.size() + 1);
    }

    private View.OnClickListener itemClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.aw5);
            // Cover tiles carry an OpusInfo; the count tile carries the parent id.
            if(data instanceof OpusInfo) {
                // The player receives the whole items list, not only the visible covers.
                // key.position is the tapped video's index in that list.
                ArrayList<OpusInfo> venueVideoList = (ArrayList<OpusInfo>)items;

                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 130);
                bundle.putInt("key.position", venueVideoList.indexOf(data));
                bundle.putString("key.follow.video.id", ((OpusInfo) data).follow_id);
                bundle.putInt("key.page.index", 1);
                bundle.putString("key.player.activity.fo", "跟拍列表");
                AppNavigator.openPlayer(v.getContext(), bundle, venueVideoList);
            } else if(data instanceof String) {
                Intent intent = new Intent(v.getContext(), VideoCollectionActivity.class);
                Bundle bundle = new Bundle();

                // Writes into the shared followOpus object before it is parcelled, so the
                // collection screen receives the same total shown on the tile.
                followOpus.cites = totalCount; //传递跟拍总数

                bundle.putParcelable("key.video.entity", followOpus);
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);

                BiController.getInstance().dispatch(TrackEvent.FOLLOW_LIST_MORE_CLICK);
            }
        }
    };

    public class FollowViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private View addView;
        private ImageView coverImage;

        public FollowViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.yk);
            addView = itemView.findViewById(R.id.yj);
            coverImage = (ImageView) itemView.findViewById(R.id.aw5);
            // Sets a placeholder background behind the cover, visible until Glide fills the image.
            coverImage.setBackground(BgIconDrawable.createWithResources(R.drawable.kl, R.drawable.a9m, 0.375f));
        }
    }
}
