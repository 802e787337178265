package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * One user of a FollowListEntity. The app reads none of its fields; it is kept so the list parses.
 */
public class FollowEntity implements Initable {
}
