/*
 * Groups the interfaces that tie the cover page together. Two are views that the presenters build
 * (the trim strip and the preview), and two are presenter callbacks that those views call back
 * into.
 */
package com.zaltatro.collegeshortvideo.module.cover.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;

public interface CoverContracts {
    interface CoverTrimView extends ViewListener {
        void showFrames(int duration);

        void release();
    }

    interface CoverPreviewView extends ViewListener {
        void destroyPreview();

        void resumePreview();

        void cancelProgressUpdates();

        void pausePlayback();

        void pausePreview();

        void stopPreview();

        /**
         * The argument is used as a playback position in milliseconds.
         */
        void seekAndPlay(int durationMls);
    }

    interface CoverPreviewPresenter extends Presenter {
        void onDurationPrepared(int duration);

        void setVideoSize(int mediaPlayerWidth, int mediaPlayerHeight);
    }

    interface CoverEditActions extends Presenter {
        void onStartTimeChanged(long startTime);

        void onScrollStarted();
    }
}
