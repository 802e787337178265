// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: a message to share,
// made of a media object, a title, a description and a thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** A shared object; type() is 1 text, 2 image, 3 music, 4 video, 5 web page. */
    public interface IMediaObject {
        int type();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
