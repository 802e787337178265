/*
 * Grid adapter for the effect step of a multi-show, reusing MultiShowAdapter but marking
 * everything as step 3. View type 1 gets an EffectPlayHolder whose onResume sets its player to
 * step 3 before resuming, and other types come from the parent. bindHolder stamps the same step on
 * each entity before binding, so entity and player agree.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.effect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;

public class EffectAdapter extends MultiShowAdapter {

    public EffectAdapter(Activity activity, View drawingView) {
        super(activity, drawingView);
    }

    @Override
    public BaseViewHolder<SVMultiShowVideoEntity> createHolder(ViewGroup parent, int type) {
        Activity activity = getActivity();
        BaseViewHolder<SVMultiShowVideoEntity> holder;
        // Same p_ layout and ratio flag as the parent's preview holder; only the holder class
        // differs.
        if (type == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.p_, parent, false);
            holder = new EffectPlayHolder(activity, view, false);
        } else {
            holder = super.createHolder(parent, type);
        }
        return holder;
    }

    @Override
    public void bindHolder(BaseViewHolder<SVMultiShowVideoEntity> holder, int position) {
        SVMultiShowVideoEntity video = (SVMultiShowVideoEntity) getItem(position);
        // A missing item is still bound, so the holder receives null.
        if (video != null) {
            video.step = 3;
        }
        holder.bindData(video);
    }

    static class EffectPlayHolder extends PlayerHolder {

        public EffectPlayHolder(Activity activity, View item, boolean enableRatio) {
            super(activity, item, enableRatio);
        }

        @Override
        public void onResume() {
            // With no player yet there is nothing to resume.
            if (player != null) {
                player.setStep(3);
                player.onResume();
            }
        }
    }
}
