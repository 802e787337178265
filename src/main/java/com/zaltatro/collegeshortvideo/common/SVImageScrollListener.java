package com.zaltatro.collegeshortvideo.common;

import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.a.a.b;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 根据列表滚动状态切换 Fresco 与 Glide 的图片请求
 */
public class SVImageScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any state other than idle (0) and dragging (1) takes this branch, which means settling
        // after a fling.
        if (newState != 0 && newState != 1) {
            b.c().b();
            // Skipped once the hosting activity is destroyed.
            if (!AndroidUtils.isActivityDestroyed(recyclerView.getContext())) {
                com.bumptech.glide.c_2.b(recyclerView.getContext()).a();
            }
        } else {
            b.c().c();
            if (!AndroidUtils.isActivityDestroyed(recyclerView.getContext())) {
                com.bumptech.glide.c_2.b(recyclerView.getContext()).b();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
