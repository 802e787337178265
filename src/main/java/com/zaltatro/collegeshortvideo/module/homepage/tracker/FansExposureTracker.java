/*
 * Reports each fan entry shown in the list, once per tracker instance. trackItem skips items that
 * are not fan entries, turns the user id into text, and sends a synchronous stat event only the
 * first time that id is seen.
 */
package com.zaltatro.collegeshortvideo.module.homepage.tracker;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class FansExposureTracker extends ExposureTracker {
    /**
     * Ids already reported by this instance. A new tracker starts empty and reports every fan
     * again.
     */
    private List<String> trackedIds = new ArrayList<>();

    public FansExposureTracker(RecyclerView recyclerView, ViewHolderAdapter adapter) {
        super(recyclerView, adapter);
    }

    @Override
    public void trackItem(int position) {
        Object item = adapter.getItem(position);
        if (item instanceof SVMineFansFollowListEntity.SVMineFansFollowEntity) {
            SVMineFansFollowListEntity.SVMineFansFollowEntity fan = (SVMineFansFollowListEntity.SVMineFansFollowEntity)item;
            // The numeric user id becomes its decimal text, for example 1024 becomes "1024", which
            // serves as both the dedupe key and the reported value.
            final String id = Long.toString(fan.userid);
            if (!trackedIds.contains(id)) {
                trackedIds.add(id);
                reportFan(id);
            }
        }
    }

    private void reportFan(final String uid) {
        ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13796);
        task.setSvar1Value(uid);
        BiController.getInstance().trackSync(task);
    }
}
