/*
 * Wraps a list of FollowEntity users in one public field.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class FollowListEntity implements Initable {

    public List<FollowEntity> users;
}
