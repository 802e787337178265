/*
 * Carries a user id and that user's follow flag as an Initable.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class FollowStateModel implements Initable {
    public long userId;
    public int isFollow;
}
