/*
 * Wraps a list of user label entities; the constructor stores the given list reference as it is.
 */
package com.zaltatro.fanxing.core.modul.user.model;

import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;

import java.util.List;

public class UserLabelResult {
    public List<UserLabelEntity> labels;

    public UserLabelResult(List<UserLabelEntity> labels) {
        this.labels = labels;
    }
}
