/*
 * Keeps one process-wide map from a source video id to its loaded follow-list section, so a list
 * that was fetched once can be shown again without a new request. The single instance is created
 * lazily through a nested holder class.
 */
package com.zaltatro.collegeshortvideo.module.homepage.follow;

import com.zaltatro.fanxing.shortvideo.entity.OpusSection;

import java.util.HashMap;
import java.util.Map;

public class FollowCacheImpl implements FollowContract.FollowCache {

    /**
     * Entries stay for the life of the process, and a second put for the same id replaces the
     * earlier section.
     */
    private Map<String, OpusSection> dataCache = new HashMap<>(32);

    private FollowCacheImpl() {
    }

    public static FollowContract.FollowCache getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void putFollowData(String videoId, OpusSection section) {
        dataCache.put(videoId, section);
    }

    @Override
    public OpusSection getFollowData(String videoId) {
        return dataCache.get(videoId);
    }

    @Override
    public boolean hasFollowData(String videoId) {
        return dataCache.containsKey(videoId);
    }

    private static class InstanceHolder {
        private static final FollowCacheImpl instance = new FollowCacheImpl();
    }

}
