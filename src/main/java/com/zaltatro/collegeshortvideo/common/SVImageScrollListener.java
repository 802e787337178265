/*
 * Pauses image loading in both Fresco's pipeline and Glide while the list settles after a fling.
 * It resumes both when the list is idle or being dragged.
 */
package com.zaltatro.collegeshortvideo.common;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 根据列表滚动状态切换 Fresco 与 Glide 的图片请求
 */
public class SVImageScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Of the three RecyclerView scroll states, only SCROLL_STATE_SETTLING reaches this branch.
        if (newState != RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_DRAGGING) {
            Fresco.getImagePipeline().pause();
            // Glide is skipped when the activity is destroyed; Fresco's pipeline is global and is
            // switched either way.
            if (!AndroidUtils.isActivityDestroyed(recyclerView.getContext())) {
                Glide.with(recyclerView.getContext()).pauseRequests();
            }
        } else {
            Fresco.getImagePipeline().resume();
            if (!AndroidUtils.isActivityDestroyed(recyclerView.getContext())) {
                Glide.with(recyclerView.getContext()).resumeRequests();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
