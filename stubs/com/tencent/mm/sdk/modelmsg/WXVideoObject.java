// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the video object of a
// shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public int type() {
        return 4;
    }
}
