/*
 * Common base for moment list items. It passes the fragment provider and item view to
 * AdapterDelegate. It also holds one circle-crop transformation that every subclass shares.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.view.View;

import com.zaltatro.collegeshortvideo.common.adapter.AdapterDelegate;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.topic.ui.GuestHeadDelegate;

/**
 * 首页动态区域列表项
 */

public abstract class MomentBaseHolder extends AdapterDelegate<MomentEntity> {
    /**
     * Created once when the class loads; MomentViewHolder2 applies it to cover images.
     */
    static com.bumptech.glide.load.resource.bitmap.BitmapTransformation imageTransform;

    static {
        imageTransform = new GuestHeadDelegate.CircleCrop();
    }

    public MomentBaseHolder(FragmentProvider fragmentProvider, View itemView) {
        super(fragmentProvider, itemView);
    }
}
