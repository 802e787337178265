/*
 * Loads two user lists in parallel, recommended users from RecommendProtocol and page 1 from
 * VideoPageProtocol, and gives the view one merged list once both replies are in. load() clears
 * the shared lists, resets the reply counter and bumps a generation number. Each callback compares
 * its captured number with the current one, so replies from an earlier load are dropped.
 * onRequestDone counts the replies and then either asks the view to retry or delivers the list.
 */
package com.zaltatro.collegeshortvideo.module.homepage.presenter;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowCallback;
import com.zaltatro.collegeshortvideo.module.homepage.protocol.RecommendProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.VideoPageProtocol;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.DebugTrace;

import java.util.ArrayList;
import java.util.List;

public class MixRecUserPresenter implements Refreshable {
    private FansFollowCallback view;

    /**
     * Counts replies received for the current generation. load() resets it to 0, and the merge
     * runs when it reaches 2.
     */
    private int completed;
    /**
     * Bumped by every load() and captured as gen by that load's callbacks. Example: calling load()
     * twice makes it 2, so a late reply captured with gen 1 returns early without touching the
     * lists or the counter.
     */
    private int generation;
    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> followList = new ArrayList<>();
    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> recList = new ArrayList<>();

    public MixRecUserPresenter(FansFollowCallback iMixRecUserView) {
        this.view = iMixRecUserView;

    }

    @Override
    public void load() {
        // Clearing before the requests start keeps results from an earlier load out of this merge.
        followList.clear();
        recList.clear();
        completed = 0;
        final int gen = ++generation;

        RecommendProtocol recUserProtocol = new RecommendProtocol(FxApplication.appContext);
        recUserProtocol.fetch(new HttpProtocol.TypedListCallback<SVMineFansFollowListEntity.SVMineFansFollowEntity>() {
            @Override
            public void onItems(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
                // Drops replies that belong to a load that has since been replaced.
                if (gen != generation) return;
                recList.addAll(list);
                onRequestDone();
            }

            @Override
            public void onNetworkError() {
                if (gen != generation) return;
                // A failure still counts as an answer, so the merge is not left waiting; this
                // source's list simply stays empty.
                onRequestDone();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (gen != generation) return;
                onRequestDone();
            }
        });

        VideoPageProtocol protocol = new VideoPageProtocol(FxApplication.appContext);
        // Only page 1 is requested here.
        protocol.loadPage(1, new HttpProtocol.TypedListCallback<SVMineFansFollowListEntity.SVMineFansFollowEntity>() {
            @Override
            public void onItems(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
                if (gen != generation) return;
                followList.addAll(list);
                onRequestDone();
            }

            @Override
            public void onNetworkError() {
                if (gen != generation) return;
                onRequestDone();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (gen != generation) return;
                onRequestDone();
            }
        });
    }

    private void onRequestDone(){
        if (DebugLog.debug) { DebugTrace.log();}
        completed++;
        // Merge only once both requests have answered
        if (completed >=2){
            // Asks for a retry only when both sources came back empty, for example when both
            // requests failed. One non-empty list is enough to deliver.
            if (followList.size() == 0 && recList.size() == 0){
                view.onRetry();
            }else{
                // Appends whatever removeDuplicateExcluding returns for the two lists onto
                // recList, so the existing recommended entries stay first in the result.
                recList.addAll(AndroidUtils.removeDuplicateExcluding(recList, followList));
                // Hands over a copy, so a later clear in load() does not change the list the view
                // holds.
                view.onFansLoaded(new ArrayList<>(recList));
            }
        }
    }
}
