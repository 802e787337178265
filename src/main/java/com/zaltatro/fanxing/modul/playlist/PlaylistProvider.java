/*
 * Supplies the candidate items that PlaylistVideoController picks auto-play targets from.
 */
package com.zaltatro.fanxing.modul.playlist;

import java.util.List;

/**
 * 播放列表来源
 */
public interface PlaylistProvider {

    List<SelectedItem> getItems();

}
