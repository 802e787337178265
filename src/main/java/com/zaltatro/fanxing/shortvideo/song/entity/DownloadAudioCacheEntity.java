package com.zaltatro.fanxing.shortvideo.song.entity;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The downloaded songs kept on disk, stored with SerializeUtils: the ids the user downloaded, and
 * the ids cached automatically, each oldest first.
 */
public class DownloadAudioCacheEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public LinkedList<String> downloadList;
    public LinkedList<String> autoCacheList;
}
