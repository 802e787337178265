/*
 * Shows a vertical list of topic rows, each with a title, a mark, a participant count and its own
 * horizontal pager-style list of video covers fed by a TopicVideoAdapter. computeSizes fixes the
 * cover and row sizes from the screen width once, in the constructor, and every row holder reads
 * them when it is created. Binding fills a row and hands the topic's videos to that row's inner
 * adapter. getPlayableItems walks the rows on screen, picks one, stops the other rows' horizontal
 * scrolling and returns the picked row's playable videos.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.modul.playlist.PlaylistVideoController;
import com.zaltatro.fanxing.modul.playlist.SelectedItem;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：话题视频列表
 * 包名：com.zaltatro.fanxing.shortvideo.topic.adapter
 */
public class TopicAdapter extends ViewHolderAdapter {
    /**
     * Each holder owns one inner adapter for its whole life; rebinding it to another topic only
     * swaps that adapter's data.
     */
    protected class TopicViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        View rootView;
        LinearLayout container;
        TextView titleView;
        TextView markView;
        TextView participantsView;
        RecyclerView videoList;
        private TopicVideoAdapter videoAdapter;

        @Override
        public void bindData(Object o) {
            VideoTopicEntity entity = (VideoTopicEntity) o;
            bindTopic(entity);
        }

        public TopicViewHolder(View itemView, TopicListener listener) {
            super(itemView);
            this.rootView = itemView;

            ViewGroup.LayoutParams itLp = itemView.getLayoutParams();
            // The view was inflated against its parent, so it already carries layout params. The
            // row height is forced to the value from computeSizes.
            itLp.height = itemHeight;
            itemView.setLayoutParams(itLp);

            container = (LinearLayout) itemView.findViewById(R.id.aq_);
            titleView = (TextView) itemView.findViewById(R.id.aqa);
            markView = (TextView) itemView.findViewById(R.id.aqb);
            participantsView = (TextView) itemView.findViewById(R.id.aqc);
            videoList = (RecyclerView) itemView.findViewById(R.id.aq9);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoList.getLayoutParams();
            // The horizontal list is exactly one cover tall.
            lp.height = coverHeight;
            videoList.setLayoutParams(lp);
            // The list's size does not depend on its contents, so data changes need no relayout of
            // the row.
            videoList.setHasFixedSize(true);
            // Change animations are off, so an updated item redraws at once without a cross-fade.
            videoList.getItemAnimator().setChangeDuration(0L);
            videoList.setLayoutManager(new LinearPagerLayoutManager(
                    itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            videoAdapter = new TopicVideoAdapter(listener, coverWidth, coverHeight, spacing);
            videoList.setAdapter(videoAdapter);
        }

        public void setVideos(String topicId, List<VideoEntity> videos) {
            if(videoAdapter != null) {
                videoAdapter.setData(topicId, videos);
            }
        }

        public void bindTopic(VideoTopicEntity topicEntity) {

        }

    }

    public interface TopicListener {
        void onTopicClick(VideoTopicEntity entity, int position);
        void onVideoClick(VideoEntity entity, int position, String topicId);
    }

    /**
     * spacing and the three sizes hold -1 until computeSizes runs; every new row holder reads
     * them.
     */
    public int spacing;
    private LayoutInflater inflater;

    public int coverWidth = -1;
    public int coverHeight = -1;
    public int itemHeight = -1;

    private Activity activity;
    private TopicListener listener;

    public TopicAdapter(Activity activity, TopicListener listener) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.listener = listener;

        computeSizes();
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopicHolder((TopicViewHolder) holder, position);
    }

    public void onBindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindTopicHolder((TopicViewHolder) holder, position);
    }

    public TopicViewHolder createTopicHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.lt, parent, false);
        return new TopicViewHolder(itemView, listener);
    }

    public void bindTopicHolder(TopicViewHolder holder, final int position) {
        final VideoTopicEntity topicEntity = (VideoTopicEntity) dataList.get(position);
        // A null entry hides the row. A non-null one makes it visible again, since a recycled
        // holder may come from a hidden row.
        if(topicEntity == null) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }
        holder.rootView.setVisibility(View.VISIBLE);

        holder.titleView.setText(topicEntity.getTitle());
        holder.markView.setText(topicEntity.getMark());
        holder.participantsView.setText(ConvertUtil.formatCount(topicEntity.getParticipants()));
        // The click reports the position captured at bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onTopicClick(topicEntity, position);
                }
            }
        });

        // A recycled holder keeps the horizontal offset from its previous topic, so the offset is
        // reset before the new videos are set.
        holder.videoList.scrollToPosition(0);
        holder.setVideos(topicEntity.getId(), topicEntity.getVideos());
    }

    public void computeSizes() {
        spacing = AndroidUtils.dpToPx(SdkFacade.getApplication(), 5f);

        int screenWidth = AndroidUtils.getScreenWidth(activity);
        int totalWidth = screenWidth - spacing * 4;
        // The cover width is 3/10 of the screen width minus four spacings, and the height is 4/3
        // of the width, both rounded. For example, with screen 1080 and spacing 15, totalWidth is
        // 1020, coverWidth is (int)(306 + 0.5) = 306 and coverHeight is (int)(408 + 0.5) = 408.
        // Each item is then 321 wide, so about 3.4 items span the screen.
        int coverViewWidth = (int) (totalWidth * 3 / 10f + 0.5f);
        int coverViewHeight = (int)(coverViewWidth * 4f / 3 + 0.5f);

        coverWidth = coverViewWidth;
        coverHeight = coverViewHeight;
        itemHeight = coverViewHeight + AndroidUtils.dpToPx(activity, 55f);
    }

    public List<SelectedItem> getPlayableItems(RecyclerView recyclerView, PlaylistVideoController listPlayController) {
        // Returns null when there is no data, no layout manager or no row on screen. An empty list
        // means rows were walked but none was picked.
        if(dataList == null || dataList.isEmpty()) {
            return null;
        }

        // Set once a row is picked, so items from at most one row are returned.
        boolean hasSelector = false;
        LinearPagerLayoutManager layoutManager = (LinearPagerLayoutManager) recyclerView.getLayoutManager();
        if(layoutManager == null) {
            return null;
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if(last < 0) {
            return null;
        }
        // When no row is completely visible, the walk starts from position 0.
        if(firstVisible < 0) {
            firstVisible = 0;
            first = 0;
        }
        if(first > last) {
            return null;
        }

        List<SelectedItem> itemList = new ArrayList<>();
        try {
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder == null) {
                    continue;
                }

                //not a topic row, or its horizontal list is not set up
                if (!(holder instanceof TopicAdapter.TopicViewHolder)
                        || ((TopicAdapter.TopicViewHolder) holder).videoAdapter == null
                        || ((TopicAdapter.TopicViewHolder) holder).videoList == null) {
                    continue;
                }

                //empty list
                if(((TopicAdapter.TopicViewHolder) holder).videoAdapter.getItemCount() <= 0) {
                    ((TopicAdapter.TopicViewHolder) holder).videoList.stopScroll();
                    continue;
                }

                //not selected
                if((firstVisible > i || i > lastVisible) || hasSelector) {
                    ((TopicAdapter.TopicViewHolder) holder).videoList.stopScroll();
                    continue;
                }

                // The picked row is the first row in first..last that is completely visible and
                // has videos. Its list is stopped and its scroll listener is detached from the
                // controller before its adapter collects the items. The result replaces the empty
                // list, so it is null if that adapter returns null.
                hasSelector = true;
                ((TopicViewHolder) holder).videoList.stopScroll();
                listPlayController.detachScrollListener(((TopicAdapter.TopicViewHolder) holder).videoList);
                itemList = ((TopicViewHolder) holder).videoAdapter.getPlayableItems(((TopicViewHolder) holder).videoList);
            }
        } catch (Exception e) {
            // An exception ends the walk, and whatever list was set by then is returned.
            e.printStackTrace();
        }

        return itemList;
    }

}
