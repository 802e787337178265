/*
 * Grid adapter for opus items that keeps the base binding and then runs
 * OpusViewBinder.bindOpusStatus on the same holder and entity.
 */
package com.zaltatro.collegeshortvideo.module.homepage.adapter;

import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;
import com.zaltatro.fanxing.shortvideo.controller.impl.OpusViewBinder;

public class OpusAdapter extends OpusGridAdapter
{
    public OpusAdapter(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    public void bindOpus(OpusGridAdapter.OpusViewHolder holder, OpusInfo entity, int position)
    {
        // The base bind runs first, so bindOpusStatus works on a holder the base class has already
        // filled, and the base binding does not overwrite what it sets.
        super.bindOpus(holder, entity, position);
        OpusViewBinder.bindOpusStatus(holder, entity);
    }
}
