/*
 * Holds a chosen song's audio id, source and like flag; with an empty or null id every field keeps
 * its default of null, 0 or false.
 */
package com.zaltatro.fanxing.shortvideo.song.model;

import android.text.TextUtils;

public class SongSelection {
    public String audioId;
    public int audioSource;
    public boolean isLike;

    public SongSelection(String audioId, int audioSource, boolean isLike) {
        if (!TextUtils.isEmpty(audioId)) {
            this.audioId = audioId;
            this.audioSource = audioSource;
            this.isLike = isLike;
        }
    }
}
