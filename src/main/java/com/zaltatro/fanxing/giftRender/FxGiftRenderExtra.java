/*
 * Holds a single request number string as an Initable value; the constructor and the setter
 * replace the empty-string default.
 */
package com.zaltatro.fanxing.giftRender;

import com.zaltatro.shortvideo.common.init.Initable;

public class FxGiftRenderExtra implements Initable {
    private String fxReqNo = "";

    public FxGiftRenderExtra(String fxReqNo) {
        this.fxReqNo = fxReqNo;
    }

    public String getFxReqNo() {
        return fxReqNo;
    }

    public void setFxReqNo(String fxReqNo) {
        this.fxReqNo = fxReqNo;
    }
}
