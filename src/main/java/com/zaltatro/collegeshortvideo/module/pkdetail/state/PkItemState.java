/*
 * Defines a Service2 that holds the current PKItemEntity and a flag set through setFromMsgCenter.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.state;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;

public interface PkItemState extends Service2 {
    PKItemEntity getEntity();

    void setEntity(PKItemEntity data);

    void setFromMsgCenter(boolean isCome);

    boolean isFromMsgCenter();
}
