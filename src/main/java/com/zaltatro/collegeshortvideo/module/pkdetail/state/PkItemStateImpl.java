/*
 * Stores the PKItemEntity and the message-center flag in plain fields with no validation or
 * synchronization. Before any setter runs, getEntity returns null and isFromMsgCenter returns
 * false.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.state;

import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;

public class PkItemStateImpl implements PkItemState {
    PKItemEntity entity;
    boolean fromMsgCenter;

    @Override
    public PKItemEntity getEntity() {
        return entity;
    }

    @Override
    public void setEntity(PKItemEntity data) {
        entity = data;
    }

    @Override
    public void setFromMsgCenter(boolean isCome) {
        fromMsgCenter = isCome;
    }

    @Override
    public boolean isFromMsgCenter() {
        return fromMsgCenter;
    }
}
