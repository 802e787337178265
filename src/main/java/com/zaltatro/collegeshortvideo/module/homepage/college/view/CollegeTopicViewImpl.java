/*
 * Builds the college topic section in the host's header, with one inflated row per topic. Each row
 * has a title, a formatted count and a horizontal list of opus items. showTopics rebuilds the
 * container from scratch. Tapping an opus opens the player with that topic's whole opus list and
 * the tapped position. The topic is stored as a tag on the opus list and on the row, and the click
 * handlers read it back from there.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.collegeshortvideo.module.homepage.college.list.OpusAdapter;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;

public class CollegeTopicViewImpl implements CollegeTopicView {
    private static final String TAG = CollegeTopicViewImpl.class.getSimpleName();
    private final CollegeHost context ;
    private final LinearLayout container;

    public CollegeTopicViewImpl(CollegeHost context) {
        this.context = context;
        container = (LinearLayout) ViewUtils.findView(context.getHeaderView(),R.id.awh);
    }

    @Override
    public void showTopics(List<TopicEntity> list) {
        // Removes the rows from any earlier call, so calling showTopics again replaces the rows
        // instead of adding to them.
        showEmpty();
        container.getChildCount();
        for (TopicEntity topic : list) {
            // A topic with no opus items gets no row at all.
            if (topic.getOpusList() == null || topic.getOpusList().isEmpty()) {
                continue;
            }
            TopicHolder holder = new TopicHolder(context.getHostContext(), container);
            holder.titleText.setText(topic.getTopic_title());
            holder.countText.setText(container.getResources().getString(R.string.bu,ConvertUtil.formatCount(topic.getTopic_total())));
            // The opus click handler reads this tag to get the topic id.
            holder.opusList.setTag(topic);
            holder.opusList.setLayoutManager(new LinearLayoutManager(context.getHostContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.opusList.setAdapter(new OpusAdapter(context.getFragment()) {
                @Override
                public void onBindViewHolder(OpusViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    // A new listener is set on every bind, so a recycled item view reports its
                    // current position.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecyclerView parent = (RecyclerView) v.getParent();
                            // Reads the adapter position from the tapped view's layout params at
                            // click time, not the position captured at bind time.
                            int position = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition();
                            Bundle bundle = new Bundle();
                            bundle.putInt("key.from", 106);
                            bundle.putInt("key.position", position);
                            bundle.putString("key.topic.code", ((TopicEntity) parent.getTag()).getTopic_id());
                            bundle.putString("key.player.activity.fo", "首页/校园");
                            // The player gets the adapter's whole opus list, and key.position
                            // points at the tapped item inside it.
                            AppNavigator.openPlayer(CollegeTopicViewImpl.this.context.getHostContext(), bundle, ((OpusAdapter) parent.getAdapter()).getOpusList());
                        }
                    });
                }
            });
            holder.opusList.addItemDecoration(new RecyclerView.ItemDecoration() {
                // Ten dp converted to pixels once for each decoration instance.
                private int margin = AndroidUtils.dpToPx(FxApplication.appContext, 10.0f);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                    int position = parent.getChildAdapterPosition(view);
                    // Example with three items: position 0 gets the margin on the left and 1 on
                    // the right, position 2 gets 1 on the left and the margin on the right, and
                    // position 1 gets 1 on each side. A single item matches this first branch, so
                    // it never gets the right margin.
                    if (position == 0) {
                        outRect.left = margin;
                        outRect.right = 1;
                    } else if (position + 1 == parent.getAdapter().getItemCount()) {
                        outRect.left = 1;
                        outRect.right = margin;
                    } else {
                        outRect.right = 1;
                        outRect.left = 1;
                    }
                }
            });
            ((OpusAdapter) holder.opusList.getAdapter()).setOpusList(topic.getOpusList());
            // The row carries the topic under R.id.j9 for the host's shared click listener.
            holder.itemView.setTag(R.id.j9,topic);
            holder.itemView.setOnClickListener(context.getClickListener());
            // The inflated root is added to the container, not the inner itemView.
            container.addView(holder.getRootView());
        }
        ViewUtils.show(container);
    }

    @Override
    public void showEmpty() {
        container.removeAllViews();
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // Errors only go to the debug log; the section keeps whatever it was showing.
        DebugLog.debugTag(TAG,"errorCode:"+errorCode+" errorMsg:"+errorMsg);
    }

    private static final  class TopicHolder {
        public TopicHolder(Context context, ViewGroup group) {
            // attachToRoot is false, so the root takes the container's layout params and
            // showTopics attaches it later.
            rootView = LayoutInflater.from(context).inflate(R.layout.ax, group, false);
            bindViews(rootView);
        }

        View rootView;
        View itemView;
        TextView titleText;
        TextView countText;
        RecyclerView opusList;

        private void bindViews(View root) {
            // itemView is the child with id j9 inside the root, separate from rootView, and is the
            // one that gets the click listener.
            this.itemView = root.findViewById(R.id.j9);
            this.titleText = (TextView) root.findViewById(R.id.de);
            this.countText = (TextView) root.findViewById(R.id.j_);
            this.opusList = (RecyclerView) root.findViewById(R.id.ja);
        }
        View getRootView(){
            return this.rootView;
        }
    }
}
