/*
 * Pairs an overall follow status with a SparseIntArray of follow states keyed by uid. The
 * constructor and setData keep the caller's array reference, and the no-argument constructor
 * leaves it null.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

import android.util.SparseIntArray;

public class FollowCallResult {
    private int mStatus;  //0关注失败 1关注成功 ，2 已关注
    private SparseIntArray mData;// key uid  value 0，未关注 1，关注成功 2 已关注。

    public FollowCallResult(){}

    public FollowCallResult(int status, SparseIntArray data) {
        mStatus = status;
        mData = data;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public SparseIntArray getData() {
        return mData;
    }

    public void setData(SparseIntArray data) {
        mData = data;
    }
}
