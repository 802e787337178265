/*
 * Feeds one topic's videos to a horizontal list of fixed-size cover items and reports clicks
 * together with the topic id. setData swaps in the topic and its videos and rebinds the whole
 * list. Item views are sized when created, and the last position has its own view type so it is
 * padded on both sides. Binding loads each cover, skipping the load when the view already shows
 * that URL, and records the data position in the holder. getPlayableItems uses that position to
 * map completely visible items back to their videos.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.modul.playlist.SelectedItem;
import com.zaltatro.fanxing.shortvideo.topic.VideoItemView;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 包名：com.zaltatro.fanxing.shortvideo.topic.adapter
 */
public class TopicVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public VideoItemView videoItem;
        /**
         * The data position last bound to this holder; getPlayableItems uses it to index videos.
         */
        public int position;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoItem = new VideoItemView(itemView);
        }
    }

    private List<VideoEntity> videos;
    private TopicAdapter.TopicListener listener;

    /**
     * The size fields are set once, from TopicAdapter's cover size and spacing.
     */
    private int itemWidth;
    private int itemHeight;
    private int padding;
    private String topicId;

    public TopicVideoAdapter(TopicAdapter.TopicListener listener, int width, int height, int padding) {
        this.listener = listener;
        this.itemWidth = width;
        this.itemHeight = height;
        this.padding = padding;
    }

    public void setData(String topicId, List<VideoEntity> videos) {
        this.topicId = topicId;
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(itemView);

        applyLayoutParams(viewHolder, viewType);
        return viewHolder;
    }

    private void applyLayoutParams(VideoViewHolder viewHolder, int viewType) {
        if(viewHolder == null) {
            return;
        }

        if(viewHolder.itemView != null) {
            RecyclerView.LayoutParams lp =
                    (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if(lp == null) {
                return;
            }

            // Every item gets one spacing of left padding, and the last item gets it on the right
            // as well, so the list ends with a gap. For example, with itemWidth 306 and padding
            // 15, a normal item is 321 wide and the last one is 336.
            if(viewType != 1) {
                lp.width = itemWidth + padding;
                viewHolder.itemView.setPadding(padding, 0, 0, 0);
            } else {
                lp.width = itemWidth + padding * 2;
                viewHolder.itemView.setPadding(padding, 0, padding, 0);
            }
            lp.height = itemHeight;
            viewHolder.itemView.setLayoutParams(lp);
        }

        if(viewHolder.videoItem != null && viewHolder.videoItem.coverImage != null) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) viewHolder.videoItem.coverImage.getLayoutParams();

            if(lp != null) {
                // The cover itself stays exactly itemWidth by itemHeight inside the padded item.
                lp.width = itemWidth;
                lp.height = itemHeight;
                viewHolder.videoItem.coverImage.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoEntity entity = videos.get(position);
        if(entity == null) {
            return;
        }

        final VideoViewHolder viewHolder = (VideoViewHolder)holder;
        viewHolder.position = position;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // The click reports the position and topic id as they were at bind time.
                    listener.onVideoClick(entity, position, topicId);
                }
            }
        });

        // The R.id.da tag holds the URL whose bitmap is shown in this view, cleared while a new
        // load is pending. If it equals the new URL, the load is skipped. An empty URL shows the placeholder and clears
        // the tag, so any later real URL always loads.
        String previousUrl = (String) viewHolder.videoItem.coverImage.getTag(R.id.da);
        // The cover URL goes through adaptImageUrl with the fixed size string from getCoverSize.
        String url = ImageUrlHelper.adaptImageUrl(entity.getListShowCover(), getCoverSize());
        if(TextUtils.isEmpty(url)) {
            viewHolder.videoItem.coverImage.setImageResource(R.drawable.xf);
            viewHolder.videoItem.coverImage.setTag(R.id.da, null);
        } else {
            if(!TextUtils.isEmpty(previousUrl) && url.equals(previousUrl)) {

            } else {
                viewHolder.videoItem.coverImage.setTag(R.id.da, null);
                SdkFacade.getImageLoader().displayImage(url, viewHolder.videoItem.coverImage, R.drawable.xf, new ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(view != null) {
                            // The tag is set only when a load completes, using the URL the loader
                            // reports back. A load that fails or is still running leaves the tag
                            // null, so the next bind loads again.
                            view.setTag(R.id.da, s);
                        }
                    }
                });
            }
        }
    }

    private String getCoverSize() {
        return "373x497";
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = getItemCount();
        // Only the last position gets type 1; for example, with 5 videos, positions 0 to 3 are
        // type 0 and position 4 is type 1.
        return position != count - 1 ? 0 : 1;
    }

    public List<SelectedItem> getPlayableItems(RecyclerView recyclerView) {
        if(videos == null || videos.isEmpty()) {
            return null;
        }

        LinearPagerLayoutManager layoutManager = (LinearPagerLayoutManager) recyclerView.getLayoutManager();
        if(layoutManager == null) {
            return null;
        }

        // Only completely visible items are considered. first is clamped to 0 when none is found,
        // and null is returned when last is below zero or first passes last.
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        if(last < 0) {
            return null;
        }
        first = first < 0 ? 0 : first;
        if(first > last) {
            return null;
        }

        List<SelectedItem> itemList = new ArrayList<>();
        try {
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder != null) {
                    int position = ((VideoViewHolder) holder).position;
                    // A negative stored position skips that holder, while one at or past the list
                    // size stops the walk.
                    if (position < 0) {
                        continue;
                    }
                    if (position >= videos.size()) {
                        break;
                    }
                    VideoEntity entity = videos.get(position);
                    if (entity == null) {
                        continue;
                    }
                    SelectedItem item = new SelectedItem();

                    // The id joins the video id and the topic id, so the same video under two
                    // topics gets two ids; for example, video "123" in topic "9" gives "1239".
                    // position is the layout position, and filename is the plain video id.
                    item.videoId = entity.getId() + topicId;
                    item.itemView = ((VideoViewHolder)holder).videoItem;
                    item.position = i;
                    item.filename = entity.getId();
                    item.currentStreamSrc = entity.getLink();
                    itemList.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception ends the walk, and the items built so far are returned.
            e.printStackTrace();
        }

        return itemList;
    }

}
