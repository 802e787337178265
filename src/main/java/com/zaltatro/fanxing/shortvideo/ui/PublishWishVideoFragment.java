/*
 * Shows a publish page for a wish video: it inflates its layout, binds a wish-type view to the
 * session's wish entity, and starts loading a cover thumbnail in the background. The cover load
 * reads the record session, extracts one frame of the merged video at the stored cover start,
 * scales it, and sets it on the cover image view. Clicks go to the wish-type view's listener
 * first, then to the base fragment, and then to the cover case here. bindViews must run before
 * getWishTitle or a finished cover load uses the fields it fills.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.module.wish.core.contract.WishTypeContract;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.PublishPageController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class PublishWishVideoFragment extends PublishVideoBaseFragment implements PublishPageController {
    private WishTypeContract.IView wishView;
    private WishEntity wishEntity;
    private View.OnClickListener clickListener;
    private ImageView coverView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.collegeshortvideo.R.layout.mq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews comes before loadCover because the load's callback writes into coverView,
        // which bindViews assigns.
        bindViews(view);
        loadCover();
    }

    private void bindViews(View view) {
        // The entity is cached here, and getWishTitle reads it; before this runs the field is null
        // and getWishTitle would throw NullPointerException.
        wishEntity = this.getController().getRecordSession().getWishEntity();
        com.zaltatro.collegeshortvideo.module.wish.view.WishTypeView typeView = new com.zaltatro.collegeshortvideo.module.wish.view.WishTypeView();
        // One WishTypeView instance is kept both as the click listener and as the contract view,
        // so onClick can forward every tap to the same object that was initialised with the data.
        this.clickListener = typeView;
        this.wishView = typeView;
        this.wishView.init(getActivity(), view);
        this.wishView.setData(com.zaltatro.collegeshortvideo.module.wish.core.WishTypeManager.getInstance().getData(), wishEntity);
        coverView = (ImageView) ViewUtils.findView(view, com.zaltatro.collegeshortvideo.R.id.jl);
        // The fragment itself listens on the cover view, so a tap on it reaches onClick below.
        ViewUtils.setOnClickListener(this, coverView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getWishTitle() {
        return wishEntity.wish_title;
    }

    @Override
    public void onPublishStateChanged() {
    }

    @Override
    public void loadCover() {
        final RecordSession mFoRecord = getController().getRecordSession();
        if (mFoRecord != null) {
            // A zero or negative start is stored back as 0, so for example -300 becomes 0 and the
            // frame is then taken at 0 microseconds.
            if (mFoRecord.getWebpCoverStartMls() <= 0) {
                mFoRecord.setWebpCoverStartMls(0);
            }
            TaskRunner.runAsync(new Task() {

                @Override
                public Object call() {
                    return createCoverBitmap();
                }

                public Bitmap createCoverBitmap() {
                    // The session is fetched again from the controller when the task runs, not
                    // taken from the enclosing local.
                    RecordSession mFoRecord = getController().getRecordSession();
                    // cover start is kept in milliseconds, the frame is taken by microseconds
                    Bitmap srcBitmap = com.zaltatro.fanxing.shortvideo.upload.CoverBitmapUtils.extractFrame(mFoRecord.getMergePath(),
                            mFoRecord.getWebpCoverStartMls() * 1000);
                    // Without a usable frame the task returns null instead of scaling.
                    if (srcBitmap == null || srcBitmap.isRecycled()) return null;
                    // The frame is scaled against 80 dp converted to pixels for the current
                    // activity.
                    return com.zaltatro.fanxing.shortvideo.upload.CoverBitmapUtils.scaleBitmap(srcBitmap,
                            AndroidUtils.dip2px(getActivity(), 80));
                }
            }, new TaskCallback<Bitmap>() {

                @Override
                public void onEmpty() {
                }

                @Override
                public void onResult(Bitmap bitmap) {
                    // A null or recycled bitmap is never handed to the image view.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        coverView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The wish-type listener and the base class both see the tap before the cover case is
        // checked, so a cover tap reaches all three.
        clickListener.onClick(v);
        super.onClick(v);
        switch (v.getId()) {
            case com.zaltatro.collegeshortvideo.R.id.jl:
                if (!com.zaltatro.shortvideo.common.util.ClickUtils.isFastClick()) {
                    // The click is reported before the cover selector opens, and neither happens
                    // unless the tap is not a fast repeat.
                    BiController.getInstance().track(new com.zaltatro.fanxing.core.stat.ItemStatEvent(getActivity(),
                            com.zaltatro.fanxing.core.tracking.event.TrackEvent.PUBLISH_WISH_COVER_CLICK));
                    getController().openCoverEditor();
                }
                break;
        }
    }

    @Override
    protected boolean filterRecordFo() {
        // Always true for this fragment.
        return true;
    }
}
