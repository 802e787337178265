/*
 * Reports opus items in the grid, once each per tracker instance. The opus id is sent as the album
 * id, and the opus relation text, or a fixed fallback, is sent as the first variable.
 */
package com.zaltatro.collegeshortvideo.module.homepage.tracker;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class OpusExposureTracker extends ExposureTracker {
    private List<String> trackedIds = new ArrayList<>();

    /**
     * Takes OpusGridAdapter so that getItem can return OpusInfo entries.
     */
    public OpusExposureTracker(RecyclerView recyclerView, OpusGridAdapter adapter) {
        super(recyclerView, adapter);
    }

    @Override
    public void trackItem(int position) {
        Object item = adapter.getItem(position);
        if (item instanceof OpusInfo) {
            OpusInfo opus = (OpusInfo)item;
            // opus.id is the dedupe key. A null id is stored and matched like any other value.
            if (!trackedIds.contains(opus.id)) {
                trackedIds.add(opus.id);
                reportOpus(opus.id, opus.relation);
            }
        }
    }

    private void reportOpus(final String opusId, final String opusRelation) {
        ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13740);
        task.setScidAlbumId(opusId);
        // A null or empty relation is replaced by a fixed fallback label.
        task.setSvar1Value(TextUtils.isEmpty(opusRelation) ? "普通视频" : opusRelation);
        BiController.getInstance().trackSync(task);
    }
}
