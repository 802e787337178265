/*
 * Builds the cover trim strip the first time the video length is known. It lays out a row of eight
 * thumbnails from a VideoFrameProvider over the merged video, with a CoverFrameView on top whose
 * window spans one thumbnail and 1000 ms. Each scroll state change copies the window's start and
 * end into the shared CoverService. Moving sets the scrolling flag and calls onScrollStarted;
 * settling clears it and calls onStartTimeChanged. release frees the frame provider.
 */
package com.zaltatro.collegeshortvideo.module.cover.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.cover.adapter.FrameAdapter;
import com.zaltatro.collegeshortvideo.module.cover.model.CoverService;
import com.zaltatro.collegeshortvideo.module.cover.widget.CoverFrameView;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.shortvideo.localvideo.VideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class CoverTrimController implements CoverContracts.CoverTrimView {
    private CoverContracts.CoverEditActions presenter;
    private Activity activity;
    private CoverService service;

    private FrameLayout frameContainer;
    private FxHorizontalListView frameList;
    private CoverFrameView frameView;
    private VideoFrameProvider clipPlayer;
    private FrameAdapter frameAdapter;
    private TextView durationText;

    /**
     * Limits showFrames to one build, because event 3 arrives again each time the preview prepares
     * the video.
     */
    private volatile boolean framesReady;

    public CoverTrimController(final Activity activity, final CoverContracts.CoverEditActions presenter, final CoverService service) {
        this.presenter = presenter;
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void onViewEvent(final View rootView) {
        bindViews(rootView);
    }

    private void bindViews(final View rootView) {
        frameContainer = (FrameLayout) rootView.findViewById(R.id.v0);
        frameList = (FxHorizontalListView) rootView.findViewById(R.id.v1);
        durationText = (TextView) rootView.findViewById(R.id.uy);
    }

    @Override
    public void showFrames(int duration) {
        if (!framesReady) {
            clipPlayer = new VideoFrameProvider(service.getSession().getMergePath());
            clipPlayer.prepare();
            int count = 8;
            // The thumbnails are spread evenly: a length of 8000 gives an interval of 1000.
            clipPlayer.setFrameInterval(clipPlayer.getDuration() / 8L);

            int padding = AndroidUtils.dpToPx(activity, 20.0F);
            int strokeWidth = AndroidUtils.dpToPx(activity, 3.0F);
            int height = AndroidUtils.dpToPx(activity, 56.0F);
            // With a 1080 px screen at 3 px per dp: padding is 60, stroke 9 and height 168. The
            // list area is 1080 - 2 * 69 = 942, so each thumbnail is 117 px and the frame view is
            // 186 px tall.
            int listAreaWidth = AndroidUtils.getScreenWidth(activity) - ((padding + strokeWidth) * 2);
            int fixPaddingOfLeftAndRight = padding + strokeWidth;
            int childWidth = listAreaWidth / count;
            int frameViewHeight = height + strokeWidth * 2;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.leftMargin = fixPaddingOfLeftAndRight;
            layoutParams.rightMargin = fixPaddingOfLeftAndRight;
            layoutParams.gravity = Gravity.CENTER;
            frameView = new CoverFrameView(activity);
            frameView.setVideoDuration(duration);
            frameView.setChoseWidth(listAreaWidth / count);
            frameView.setChoseDuration(1000);
            frameView.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {
                @Override
                public void onScrollStateChanged(SlideClippingView.OnScrollStateChangedListener.ScrollState scrollState) {
                    long startTime = frameView.getStartTime();
                    long endTime = frameView.getEndTime();
                    service.setStartTime(startTime);
                    service.setEndTime(endTime);
                    if (scrollState == SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                        // The flag is cleared before notifying, because the preview's polling task
                        // does nothing while it is set.
                        service.setScrolling(false);
                        // This leads to event 2, which seeks the preview to the new start and
                        // resumes its loop.
                        presenter.onStartTimeChanged(startTime);
                    } else {
                        service.setScrolling(true);
                        // This leads to event 1, which removes the preview's pending poll.
                        presenter.onScrollStarted();
                    }
                }
            });
            // The frame view is added with only the outer padding as margins and one stroke of
            // extra height on each side. It is therefore one stroke wider than listAreaWidth on
            // each side.
            layoutParams.height = frameViewHeight;
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            frameContainer.addView(frameView, layoutParams);

            if (frameAdapter == null) {
                frameAdapter = new FrameAdapter(activity, clipPlayer);
                frameAdapter.setFrameCount(count);
                // The last thumbnail takes the rounding remainder: 942 - 7 * 117 = 123.
                int lastWidth = listAreaWidth - (count - 1) * childWidth;
                frameAdapter.setLastWidth(lastWidth);
                frameAdapter.setItemWidth(childWidth);
                frameAdapter.setItemHeight(height);
                frameList.setAdapter(frameAdapter);
                frameAdapter.notifyDataSetChanged();
                // Before any scroll, the shared window starts at 0 and ends where the frame view's
                // initial window ends.
                service.setStartTime(0L);
                service.setEndTime(frameView.getEndTime());
            }
            framesReady = true;
        }
    }

    @Override
    public void release() {
        // clipPlayer exists only after showFrames has run.
        if (clipPlayer != null) {
            clipPlayer.release();
        }
    }
}
