/*
 * Callback for receiving a loaded list of user entries, or for asking that the load be retried.
 */
package com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public interface FansFollowCallback {
    void onFansLoaded(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data);

    void onRetry();
}
