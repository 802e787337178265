// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a Weibo share made of
// a text, an image and a web page.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
