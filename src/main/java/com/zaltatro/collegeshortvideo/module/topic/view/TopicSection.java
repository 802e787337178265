/*
 * A horizontal strip of topic cards with a "more" entry. The constructor inflates the layout, sets
 * up a paging horizontal list with per-item right spacing, and wires two click handlers. A card
 * tap opens that topic and logs an event. The more button opens the full topic page. Data arrives
 * through setTopics, which also logs that the strip was shown.
 */
package com.zaltatro.collegeshortvideo.module.topic.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.topic.adapter.TopicAdapter;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicMainFragment;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.List;

public class TopicSection implements TopicView {
    TopicAdapter adapter;
    View rootView;
    RecyclerView recyclerView;

    public TopicSection(Context context,ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.cf, parent, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.qk);
        recyclerView.setLayoutManager(new LinearPagerLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Five dp between cards; the last card gets a wider right inset below.
            private int spacing = AndroidUtils.dpToPx(FxApplication.appContext,5F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 0;
                outRect.top = 0;
                // The last adapter position gets 15 dp of right padding, and every other card gets
                // the 5 dp spacing, for example 4 cards give 5, 5, 5, 15. Top and bottom are
                // always zero.
                int p = parent.getChildAdapterPosition(view);
                if (p + 1 == parent.getAdapter().getItemCount()) {
                    outRect.right = AndroidUtils.dpToPxSystem(15F);
                } else {
                    outRect.right = spacing;
                }

            }
        });
        recyclerView.setAdapter(adapter = new TopicAdapter());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Relies on the tapped item view's tag holding the TopicEntity; a null tag makes
                // the tap do nothing.
                TopicEntity entity = (TopicEntity) v.getTag();
                if (entity != null) {
                    AppNavigator.openTopic(v.getContext(),entity,null);
                    BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event13889).setSvar1Value(entity.getTopic_id()));
                }
            }
        });

        ViewUtils.setClickListener(rootView, R.id.qj, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiController.getInstance().dispatch(TrackEvent.hotTopicsMoreClick);
                // Opens the generic fragment host showing TopicMainFragment with the 热门话题 title.
                v.getContext().startActivity(SVCommonFragmentActivity.newIntent(v.getContext(), TopicMainFragment.class.getName(), "热门话题"));
            }
        });
    }

    @Override
    public void setTopics(List<TopicEntity> entities) {
        adapter.setData(entities);
        BiController.getInstance().dispatch(TrackEvent.hotTopicsShown);
    }

    @Override
    public View getView() {
        return rootView;
    }
}
