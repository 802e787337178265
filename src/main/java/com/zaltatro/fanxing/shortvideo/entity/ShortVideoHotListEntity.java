/*
 * Holds one page of works with a hasNext flag and a list of operate entries. The fields are public
 * and also reachable through getters and setters, which hand the lists over directly without
 * copying them, so changes made through either path are shared.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class ShortVideoHotListEntity implements Initable {

    public boolean hasNext;

    public List<OpusInfo> list;

    public List<ShortVideoOperateEntity> operates;

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public List<OpusInfo> getList() {
        return list;
    }

    public void setList(List<OpusInfo> list) {
        this.list = list;
    }

    public List<ShortVideoOperateEntity> getOperates() {
        return operates;
    }

    public void setOperates(List<ShortVideoOperateEntity> operates) {
        this.operates = operates;
    }
}
