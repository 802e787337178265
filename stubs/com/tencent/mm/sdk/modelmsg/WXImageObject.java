// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the image object of a
// shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
    public byte[] imageData;

    @Override
    public int type() {
        return 2;
    }
}
