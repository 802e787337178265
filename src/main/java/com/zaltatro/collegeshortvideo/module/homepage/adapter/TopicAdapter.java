/*
 * Shows a list of topics; each row has a title, a count line and a horizontal RecyclerView of that
 * topic's opus items. Binding a row installs a fresh inner adapter, tagged with the topic, and
 * tapping an item logs an event and opens the player on that list at the tapped position. Tapping
 * the row itself logs a different event and opens the topic page. Both RecyclerView bind entry
 * points route to bindTopicViewHolder, and each holder sets up its inner layout manager and
 * spacing once, when it is created.
 */
package com.zaltatro.collegeshortvideo.module.homepage.adapter;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

public class TopicAdapter extends ViewHolderAdapter
{
    /**
     * Serves as the source of resources, the owner of the inner adapters and the launch context
     * for the player and topic screens.
     */
    private Fragment fragment;
    protected LayoutInflater inflater;

    public TopicAdapter(Fragment fragment)
    {
        this.fragment = fragment;
        // The inflater is taken from the fragment's context at construction, so the fragment must
        // be attached by then.
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createTopicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Both overloads cast to TopicViewHolder, so any holder passed in must come from
        // createTopicViewHolder.
        bindTopicViewHolder((TopicViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        bindTopicViewHolder((TopicViewHolder)holder, position);
    }

    public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.ax, parent, false);

        return new TopicViewHolder(itemView);
    }

    public void bindTopicViewHolder(TopicViewHolder holder, int position)
    {
        // The item is cast to TopicEntity, so the data list must hold only topics.
        final TopicEntity topic = (TopicEntity) getItem(position);
        holder.title.setText(topic.getTopic_title());
        // R.string.bu is a format string that receives the topic total after
        // ConvertUtil.formatCount has shortened it.
        holder.subtitle.setText(fragment.getResources()
            .getString(R.string.bu, ConvertUtil.formatCount(topic.getTopic_total())));
        // The topic is stored as the inner list's tag, so the item click handler reads it back
        // from the clicked view's parent instead of relying on a captured value.
        holder.opusList.setTag(topic);
        // A new anonymous adapter is created on every bind, and the topic's opus list is set on it
        // right after. It extends the college list OpusAdapter, not the OpusAdapter in this
        // package.
        holder.opusList.setAdapter(new com.zaltatro.collegeshortvideo.module.homepage.college.list.OpusAdapter(fragment)
        {
            @Override
            public void onBindViewHolder(OpusViewHolder holder, int position)
            {
                super.onBindViewHolder(holder, position);
                // The listener is set after super has bound the item, so it replaces any click
                // listener the base adapter may have put on itemView.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (ClickUtils.isFastClick())
                        {
                            return;
                        }
                        // The click reads the live adapter position from the view's layout params,
                        // and the adapter and topic from the parent RecyclerView. It does not use
                        // the position captured at bind time, so it stays correct if items move
                        // after binding.
                        RecyclerView parent = (RecyclerView)v.getParent();
                        int position = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition();
                        // Logs event13891 with the tapped opus id and the topic id before
                        // navigating.
                        BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event13891)
                                .setScidAlbumId(((com.zaltatro.collegeshortvideo.module.homepage.college.list.OpusAdapter)parent.getAdapter())
                                        .getOpusList().get(position).getId())
                                .setSvar1Value(((TopicEntity)parent.getTag()).getTopic_id()));
                        // The player receives source code 106, the tapped index, the topic id and
                        // a fixed label, along with the whole opus list of this inner adapter.
                        Bundle bundle = new Bundle();
                        bundle.putInt("key.from", 106);
                        bundle.putInt("key.position", position);
                        bundle.putString("key.topic.code", ((TopicEntity)parent.getTag()).getTopic_id());
                        bundle.putString("key.player.activity.fo", "首页/PK");
                        AppNavigator.openPlayer(TopicAdapter.this.fragment.getContext(), bundle, ((com.zaltatro.collegeshortvideo.module.homepage.college.list.OpusAdapter)
                                parent.getAdapter()).getOpusList());
                    }
                });
            }
        });
        ((com.zaltatro.collegeshortvideo.module.homepage.college.list.OpusAdapter)holder.opusList.getAdapter()).setOpusList(topic.getOpusList());
        // The row click uses the same fast-click guard, logs event13889 with the topic id and
        // opens that topic by id from the fragment's activity.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickUtils.isFastClick())
                {
                    return;
                }
                BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event13889)
                        .setSvar1Value(topic.getTopic_id()));
                AppNavigator.openTopicById(fragment.getActivity(), topic.getTopic_id());
            }
        });
    }

    /**
     * Holder for one topic row. bindViews runs once per holder, so the layout manager and the item
     * decoration are attached once and do not pile up on rebinding.
     */
    class TopicViewHolder extends BaseViewHolder
    {
        View                 header;
        TextView             title, subtitle;
        RecyclerView         opusList;

        public TopicViewHolder(View itemView)
        {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root)
        {
            header = root.findViewById(R.id.j9);
            title = (TextView) root.findViewById(R.id.de);
            subtitle = (TextView) root.findViewById(R.id.j_);
            opusList = (RecyclerView) root.findViewById(R.id.ja);
            opusList.setLayoutManager(new LinearPagerLayoutManager(fragment.getContext(), 0, false));
            opusList.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                // 10 dp converted to pixels once for each decoration instance.
                private int edgeSpacing = AndroidUtils.dpToPx(FxApplication.appContext, 10.0F);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
                {
                    outRect.bottom = 0;
                    outRect.top = 0;
                    // Spacing: the first item gets 10 dp on the left and 1 px on the right, the
                    // last gets 1 px on the left and 10 dp on the right, and middle items get 1 px
                    // on each side, so neighbours end up 2 px apart. With a single item the first
                    // branch wins and its right edge gets only 1 px.
                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0)
                    {
                        outRect.left = edgeSpacing;
                        outRect.right = 1;
                    }
                    else if (position + 1 == parent.getAdapter().getItemCount()) {
                        outRect.left = 1;
                        outRect.right = edgeSpacing;
                    }
                    else {
                        outRect.right = 1;
                        outRect.left = 1;
                    }
                }
            });
        }

        @Override
        public void bindData(Object item)
        {
            // This path ends in bindEntity, which is empty; rows are actually filled by the
            // adapter's bindTopicViewHolder.
            bindEntity((TopicEntity) item);
        }

        public void bindEntity(final TopicEntity data)
        {
        }
    }
}
