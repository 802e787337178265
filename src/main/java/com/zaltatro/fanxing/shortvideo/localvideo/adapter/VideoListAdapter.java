/*
 * Shows local videos in a three-column grid of square cells, each with a duration label and a
 * thumbnail requested from ThumbnailLoader. The cell side is computed once in the constructor from
 * the display width. The view type encodes the column, so onCreateViewHolder can set margins once
 * per holder.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.ThumbnailLoader;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class VideoListAdapter extends ViewHolderAdapter<SVLocalVideoInfoEntity, VideoListAdapter.VideoItemHolder> {
    private LayoutInflater inflater;
    private Context context;
    private float padding;
    private float itemHeight;

    public VideoListAdapter(Context context) {
        this.context = context;
        float canvasWidth = AndroidUtils.getDisplayWidth(context);
        padding = AndroidUtils.dpToPx(context, 2);
        // The cell side is one third of the width left after two gaps; at 1080px with 2dp equal to
        // 6px, this gives (1080 - 12) / 3 + 0.5 = 356.5, truncated to 356.
        itemHeight = (canvasWidth - padding * 2) / 3 + 0.5f;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void addItem(SVLocalVideoInfoEntity info) {
        // Items added before dataList exists are ignored.
        if (dataList != null) {
            dataList.add(info);
            notifyDataSetChanged();
        }

    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.jp, parent, false);
        VideoItemHolder holder = new VideoItemHolder(view);
        // Margins are applied once, at creation; this holds because holders are reused only within
        // the same view type.
        applyLayout(holder, viewType);
        return holder;
    }

    // Column in the three-column grid: 0 left, 1 middle, 2 right
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // The position modulo 3 gives the column, so position 7 lands in column 1, the middle.
        int m = position % 3;
        if (m == 0) {
            type = 0;
        } else if (m == 1)
            type = 1;
        else
            type = 2;
        return type;
    }

    public void applyLayout(VideoItemHolder holder, int type) {

        if (holder != null && holder.itemView != null) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.height = (int) itemHeight;
            int padding = (int) this.padding;


            if (type == 1) {
                // Only the middle column gets side margins, which gives the two gaps assumed by
                // the width calculation in the constructor.
                params.setMargins(padding, padding, padding, 0);
            } else if (type == 0) {
                params.setMargins(0, padding, 0, 0);
            } else if (type == 2) {
                params.setMargins(0, padding, 0, 0);

            }
            holder.itemView.setLayoutParams(params);
        }
    }

    public class VideoItemHolder extends BaseRecyclerAdapter.BaseViewHolder<SVLocalVideoInfoEntity> {

        public ImageView thumbnail;
        public TextView durationText;

        public VideoItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.afj);
            durationText = (TextView) itemView.findViewById(R.id.afk);
        }


        @Override
        public void bindData(SVLocalVideoInfoEntity entity) {
            // Durations over 3,600,000 ms, one hour, are formatted with the flag set to true.
            if (entity.videoDuration > 3600000) {
                durationText.setText(DateUtils.formatDuration(entity.videoDuration, true));
            } else
                durationText.setText(DateUtils.formatDuration(entity.videoDuration, false));
            // The placeholder colour is reset first, so a reused cell does not keep showing the
            // previous video's thumbnail while loading.
            thumbnail.setImageResource(R.color.o_);
            // The tag records the path of the entity now bound to this ImageView.
            thumbnail.setTag(entity.videoPath);
            if (!TextUtils.isEmpty(entity.videoPath)) {
                // Requests a square thumbnail the size of the cell.
                com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize size = new com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize((int) itemHeight, (int) itemHeight);
                ThumbnailLoader.getInstance().loadThumbnail(entity, thumbnail, size);
            }

        }

    }


}
