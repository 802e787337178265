// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the music object of a
// shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;

    @Override
    public int type() {
        return 3;
    }
}
