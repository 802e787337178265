/*
 * Feeds a RecyclerView of multi-show video items, choosing per item between a player row and a
 * preview row and driving each row's delegate through the view lifecycle. RecyclerView's create
 * and bind callbacks go to createHolder and bindHolder. Its detach and recycle callbacks go to
 * detachHolder and recycleHolder, which notify the base adapter before calling the holder hook.
 * PlayerHolder wraps a CreatorPreviewDelegate and forwards recording, effect and lifecycle events
 * to it, while PreviewHolder wraps a PreviewDelegate around the GL view given to the constructor.
 * Detaching a row detaches its delegate's view; recycling a row destroys the delegate.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.CreatorPreviewDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.PreviewDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.RecordCallback;
import com.zaltatro.fanxing.shortvideo.controller.impl.effect.EffectCallback;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;

public class MultiShowAdapter extends ViewHolderAdapter {

    private Activity activity;
    /**
     * One GL preview view handed to every PreviewHolder the adapter creates, rather than a view
     * inflated per row.
     */
    private View previewGlView;

    public Activity getActivity() {
        return activity;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity>) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity>) holder);
    }

    public MultiShowAdapter(Activity activity, View previewGlView) {
        super();
        this.activity = activity;
        this.previewGlView = previewGlView;
    }

    @Override
    public int getItemViewType(int position) {
        final SVMultiShowVideoEntity entity = (SVMultiShowVideoEntity) getItem(position);
        // Entities with mode 1 get view type 1, a player row; any other mode, such as 0 or 2, gets
        // type 2, a preview row. The item is dereferenced without a null check, so every position
        // must hold an entity.
        return entity.mode != 1 ? 2 : 1;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> createHolder(ViewGroup parent, int viewType) {
        FxLogger.debug("licx", "onCreateViewHolder: ");

        BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> baseViewHolder;
        // Type 1 inflates a fresh player layout per holder; every other type reuses previewGlView,
        // so each preview holder attaches that same view.
        if (viewType == 1) {
            View playView = LayoutInflater.from(activity).inflate(R.layout.p_, parent, false);
            // isRatioEnabled is read once, at creation, so a holder keeps the setting for the item
            // count at that moment even if items are added or removed later.
            baseViewHolder = new PlayerHolder(activity, playView, isRatioEnabled());
        } else {
            baseViewHolder = new PreviewHolder(activity, previewGlView, isRatioEnabled());
        }
        return baseViewHolder;
    }

    public void bindHolder(BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder, int position) {
        final SVMultiShowVideoEntity entity = (SVMultiShowVideoEntity) getItem(position);
        // Marks the entity as at step 1 before handing it to the holder; a null entity is still
        // passed on to bindData.
        if (entity != null) {
            entity.step = 1;
        }
        holder.bindData(entity);
    }

    public boolean isRatioEnabled() {
        // True only above two items: with 3 items it returns true, with 2 or fewer it returns
        // false.
        return getItemCount() > 2;
    }

    public void detachHolder(BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder) {
        // The base adapter is notified first, then the holder detaches its delegate's view; a null
        // holder skips only the holder hook.
        super.onViewDetachedFromWindow(holder);
        if (holder != null) {
            holder.onDetached();
        }
    }

    public void recycleHolder(BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder) {
        // Same order as detachHolder, but here the holder hook destroys its delegate rather than
        // only detaching the view.
        super.onViewRecycled(holder);
        if (holder != null) {
            holder.onRecycled();
        }
    }

    /**
     * Row for mode-1 items. Each record, effect and lifecycle callback is forwarded to the
     * CreatorPreviewDelegate, and every forward is guarded by a null check on player.
     */
    public static class PlayerHolder extends BaseRecyclerAdapter.BaseViewHolder implements RecordCallback, EffectCallback, LifecycleCallback {
        protected CreatorPreviewDelegate player;

        @Override
        public void bindData(Object item) {
            bindEntity((SVMultiShowVideoEntity) item);
        }

        public PlayerHolder(Activity activity, View itemView, boolean isRatioEnabled) {
            super(itemView);
            // The delegate is built with the ratio flag and attached to the inflated row before
            // any bind, so bindEntity can pass data straight to it.
            player = new CreatorPreviewDelegate(activity, isRatioEnabled);
            player.attachView(itemView);
        }

        public void bindEntity(SVMultiShowVideoEntity data) {
            player.bindData(data);
        }

        @Override
        public void onDetached() {
            super.onDetached();
            if (player != null) {
                player.detachView();
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            if (player != null) {
                player.onDestroy();
            }
        }

        @Override
        public void onStartRecording() {
            if (player != null) {
                player.onStartRecording();
            }
        }

        @Override
        public void onStopRecording() {
            if (player != null) {
                player.onStopRecording();
            }
        }

        @Override
        public void onDeleteRecordPcs(long restDuration) {
            if (player != null) {
                player.onDeleteRecordPcs(restDuration);
            }
        }

        @Override
        public void onResume() {
            if (player != null) {
                // Sets the delegate back to step 1 before resuming it, the same step bindHolder
                // writes onto the entity.
                player.setStep(1);
                player.onResume();
            }
        }

        @Override
        public void onPause() {
            if (player != null) {
                player.onPause();
            }
        }

        @Override
        public void onStart() {
            if (player != null) {
                player.onStart();
            }
        }

        @Override
        public void onStop() {
            if (player != null) {
                player.onStop();
            }
        }

        @Override
        public void onDestroy() {
            if (player != null) {
                player.onDestroy();
            }
        }

        @Override
        public void detachView() {
            if (player != null) {
                player.detachView();
            }
        }

        @Override
        public void attachView(View view) {

        }

        @Override
        public void onTrimMemory(int level) {
            if (player != null) {
                player.onTrimMemory(level);
            }
        }

        @Override
        public void onBackPressed() {
            if (player != null) {
                player.onBackPressed();
            }
        }

        @Override
        public void onStartEffect() {
            if (player != null) {
                player.onStartEffect();
            }
        }

        @Override
        public void onStopEffect() {
            if (player != null) {
                player.onStopEffect();
            }
        }
    }

    /**
     * Row for every item whose mode is not 1; its delegate is attached to the shared previewGlView
     * rather than to a layout of its own.
     */
    public static class PreviewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private PreviewDelegate preview;

        @Override
        public void bindData(Object item) {
            bindEntity((SVMultiShowVideoEntity) item);
        }

        public PreviewHolder(Activity activity, View itemView, boolean isRatioEnabled) {
            super(itemView);
            preview = new PreviewDelegate(activity, isRatioEnabled);
            preview.attachView(itemView);
        }

        public void bindEntity(SVMultiShowVideoEntity data) {
            preview.bindData(data);
        }

        @Override
        public void onRecycled() {
            // Recycling destroys the preview delegate, whereas onDetached below only detaches its
            // view.
            super.onRecycled();
            if (preview != null) {
                preview.onDestroy();
            }
        }

        @Override
        public void onDetached() {
            super.onDetached();
            if (preview != null) {
                preview.detachView();
            }
        }
    }
}
