/*
 * Builds a titled list of user cards. The adapter is switched to its fixed-size mode without a
 * follow button before any holder exists. Each setFansList call sends a recommend-list-shown event
 * before the new data is bound. Unlike the untitled delegate, it tracks no per-item exposure.
 */
package com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.decoration.EdgeSpacingDecoration;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;

public class TitledFansFollowDelegate implements FansFollowView {
    private View rootView;
    private RecyclerView recyclerView;
    private TextView titleView;
    private LinearPagerLayoutManager layoutManager;
    private FansFollowAdapter adapter;

    public TitledFansFollowDelegate(Context context, ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.cz, parentView, false);
        recyclerView = (RecyclerView) ViewUtils.findView(rootView, R.id.si);
        titleView = ViewUtils.findView(rootView, R.id.sh);
        layoutManager = new LinearPagerLayoutManager(context, 0, false);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        adapter = new FansFollowAdapter();
        // Set before setAdapter, so every holder is created as a 120x150dp card without a follow
        // button.
        adapter.setShowFollowButton(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(10, 5));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        titleView.setText(charSequence);
    }

    @Override
    public void setFansList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data) {
        // Sent on every call, even for an empty list.
        BiController.getInstance().dispatch(TrackEvent.RECOMMEND_LIST_SHOW);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // Rebinds all items, so follow state is read again from the cache.
        adapter.notifyDataSetChanged();
    }
}
