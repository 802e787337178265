// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the text object of a
// shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public int type() {
        return 1;
    }
}
