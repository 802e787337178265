/*
 * Reports moment items the first time this tracker sees each one, both as a stat event and to
 * RecommendMomentRecorder, which batches ids for upload. The first tracker built in the process
 * also starts the recorder's periodic flush.
 */
package com.zaltatro.collegeshortvideo.module.homepage.tracker;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class MomentExposureTracker extends ExposureTracker {
    private static boolean flushTimerStarted = false;
    /**
     * Dedupes per tracker instance. The recorder keeps its own process-wide dedupe.
     */
    private List<String> trackedIds = new ArrayList<>();

    public MomentExposureTracker(RecyclerView recyclerView, ViewHolderAdapter adapter) {
        super(recyclerView, adapter);
        // The recorder's flush callback runs for the whole process, so only the first tracker
        // starts it.
        if (!flushTimerStarted) {
            flushTimerStarted = true;
            RecommendMomentRecorder.getInstance().startFlushTimer();
        }
    }

    @Override
    public void trackItem(int position) {
        Object item = adapter.getItem(position);
        if (item instanceof MomentEntity) {
            MomentEntity video = (MomentEntity)item;
            // The primary id is both the dedupe key and the value sent to the stat event and the
            // recorder.
            final String id = video.getPrimaryId();
            if (!trackedIds.contains(id)) {
                trackedIds.add(id);
                reportMoment(id);
            }
        }
    }

    private void reportMoment(final String videoId) {
        ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event14155);
        task.setSvar1Value(videoId);
        BiController.getInstance().trackSync(task);
        // Also queues the id for batched upload of view history.
        RecommendMomentRecorder.getInstance().record(videoId);
    }
}
