// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the web page object of a
// shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public int type() {
        return 5;
    }
}
