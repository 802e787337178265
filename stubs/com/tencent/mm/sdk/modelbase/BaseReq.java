// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: a request the app
// sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The request's kind: 1 a sign-in (SendAuth), 2 a message (SendMessageToWX). */
    public abstract int getType();
}
