/*
 * Recording time limits: a list of SvRecordTimeLimit entries, the current limit as an int with a
 * getter and setter, and min and max bounds.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

import java.util.List;

public interface TimeLimitConfig {

    List<SvRecordTimeLimit> getLimits();

    void setLimit(SvRecordTimeLimit limit);

    int getCurrentLimit();

    void setCurrentLimit(int limit);

    int getMinLimit();

    int getMaxLimit();
}
