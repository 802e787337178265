/*
 * Builds a list of user cards from a layout of its own. Items use FansFollowAdapter in its default
 * mode, where the follow button is shown. A FansExposureTracker records which items are visible,
 * both after new data is laid out and whenever scrolling stops. The title is ignored.
 */
package com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.tracker.FansExposureTracker;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.shortvideo.decoration.EdgeSpacingDecoration;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;

public class FansFollowListDelegate implements FansFollowView {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearPagerLayoutManager layoutManager;
    private FansFollowAdapter adapter;
    private FansExposureTracker exposureTracker;
    /**
     * Only the change to idle triggers tracking, so items passed during a fling are not recorded.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    exposureTracker.trackVisibleItems();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public FansFollowListDelegate(Context context, ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching; the caller places getView's result into its own hierarchy.
        rootView = inflater.inflate(R.layout.d0, parentView, false);
        recyclerView = (RecyclerView) ViewUtils.findView(rootView, R.id.si);
        layoutManager = new LinearPagerLayoutManager(context, 0, false);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        adapter = new FansFollowAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(15, 5));
        recyclerView.setAdapter(adapter);
        // Built after the adapter is set, and given the same RecyclerView and adapter it will
        // inspect.
        exposureTracker = new FansExposureTracker(recyclerView, adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * This layout has no title view, so the text is dropped.
     */
    @Override
    public void setTitle(CharSequence charSequence) {
    }

    @Override
    public void setFansList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        // Posted so tracking runs after the new items are laid out; run right away, it would still
        // see the old children.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                exposureTracker.trackVisibleItems();
            }
        });
    }

    @Override
    public void refresh() {
        // Rebinding re-reads FollowUidCache, so follow buttons reflect follows made since the last
        // bind.
        adapter.notifyDataSetChanged();
    }
}
