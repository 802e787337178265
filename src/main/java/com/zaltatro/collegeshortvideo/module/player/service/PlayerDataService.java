package com.zaltatro.collegeshortvideo.module.player.service;

import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCacheImpl;

/**
 * The video list and play state of a player screen.
 */
public class PlayerDataService extends PlayerCacheImpl implements PlayerCache {

    /**
     * A new, empty state: each player screen fills its own from the intent that opened it.
     */
    public static PlayerDataService getInstance() {
        return new PlayerDataService();
    }
}
