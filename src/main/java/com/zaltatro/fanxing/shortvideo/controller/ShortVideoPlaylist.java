/*
 * Playlist type that adds nothing to VideoLayoutHolder.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.modul.playlist.VideoLayoutHolder;

public interface ShortVideoPlaylist extends VideoLayoutHolder {
}
