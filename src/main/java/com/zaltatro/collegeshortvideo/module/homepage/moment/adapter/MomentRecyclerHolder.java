/*
 * Row holder for moment lists that adds nothing of its own.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.view.View;

import com.zaltatro.collegeshortvideo.common.adapter.AdapterDelegate;
import com.zaltatro.collegeshortvideo.common.adapter.DelegateViewHolder;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;

import java.util.List;

public class MomentRecyclerHolder extends DelegateViewHolder<MomentEntity> {

    /**
     * The item view and the list of AdapterDelegate entries for MomentEntity go straight to
     * DelegateViewHolder.
     */
    public MomentRecyclerHolder(View itemView, List<AdapterDelegate<MomentEntity>> delegates) {
        super(itemView, delegates);
    }
}
