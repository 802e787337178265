/*
 * Grid adapter for the multi-show preview step, extending the multishow2 adapter of the same name.
 * Type 1 cells get a PreviewPlayHolder on the p_ layout, and every other type gets a DataHolder
 * wrapping the drawing view. bindHolder sets each entity's step to 2, and the preview holder sets
 * its player to step 2 on resume. EffectAdapter reuses this with step 3.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;

public class MultiShowAdapter extends com.zaltatro.fanxing.shortvideo.controller.impl.multishow2.MultiShowAdapter {

    private View drawingView;

    public MultiShowAdapter(Activity activity, View drawingView) {
        super(activity, drawingView);
        this.drawingView = drawingView;
    }

    @Override
    public BaseViewHolder<SVMultiShowVideoEntity> createHolder(ViewGroup parent, int type) {
        Activity activity = getActivity();
        BaseViewHolder<SVMultiShowVideoEntity> holder;
        // Any type other than 1 falls to a DataHolder over the one drawing view given at
        // construction.
        if (type == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.p_, parent, false);
            holder = new PreviewPlayHolder(activity, view, false);
        } else {
            holder = new DataHolder(drawingView);
        }
        return holder;
    }

    @Override
    public void bindHolder(BaseViewHolder<SVMultiShowVideoEntity> holder, int position) {
        SVMultiShowVideoEntity video = (SVMultiShowVideoEntity) getItem(position);
        // Null items are still passed to bindData.
        if (video != null) {
            video.step = 2;
        }
        holder.bindData(video);
    }

    static class PreviewPlayHolder extends PlayerHolder {
        public PreviewPlayHolder(Activity activity, View item, boolean enableRatio) {
            super(activity, item, enableRatio);
        }

        @Override
        public void onResume() {
            // Step is set before onResume so playback resumes at step 2.
            if (player != null) {
                player.setStep(2);
                player.onResume();
            }
        }
    }

    static class DataHolder extends BaseViewHolder<SVMultiShowVideoEntity> {

        /**
         * No per-item binding; the cell shows only the drawing view it wraps.
         */
        @Override
        public void bindData(SVMultiShowVideoEntity data) {

        }

        public DataHolder(View itemView) {
            super(itemView);
        }
    }
}
