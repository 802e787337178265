// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: WeChat's answer to a
// request, handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;

    /** The kind of the request answered: 1 a sign-in (SendAuth), 2 a message (SendMessageToWX). */
    public abstract int getType();
}
