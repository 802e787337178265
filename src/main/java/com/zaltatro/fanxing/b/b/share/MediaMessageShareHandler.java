/*
 * Builds WeChat WXMediaMessage objects from a share bundle for the WeChat share handlers.
 * buildMediaMessage picks a media object from the bundle's type value, then fills the description,
 * title and a JPEG thumbnail through the ShareHandlerBase getters. Each builder is protected, so a
 * subclass can replace one kind of payload without touching the rest.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public abstract class MediaMessageShareHandler extends ShareHandlerBase {
    public MediaMessageShareHandler(Activity activity) {
        super(activity);
    }

    protected WXMediaMessage buildMediaMessage(Bundle datas) {
        // A missing type key reads as 0, which falls through to the webpage branch.
        int type = getShareType(datas);
        WXMediaMessage.IMediaObject mediaObject;

        // 1 文字，2 图片，3 音乐，4 视频，其余为网页。
        if (type == 1) {
            mediaObject = buildTextObject(datas);
        } else if (type == 2) {
            mediaObject = buildImageObject(datas);
        } else if (type == 3) {
            mediaObject = buildMusicObject(datas);
        } else if (type == 4) {
            mediaObject = buildVideoObject(datas);
        } else {
            mediaObject = buildWebpageObject(datas);
        }

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        // 简易描述。
        msg.description = getDescription(datas);
        // 标题信息。
        msg.title = getTitle(datas);
        // 缩略图。
        msg.thumbData = toJpegBytes(getThumbnail(datas), true);

        return msg;
    }


    protected WXWebpageObject buildWebpageObject(Bundle datas) {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = getTargetUrl(datas);
        return webObj;
    }

    protected WXTextObject buildTextObject(Bundle datas) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = getDescription(datas);
        return textObject;
    }

    protected WXImageObject buildImageObject(Bundle datas) {
        WXImageObject imageObject = new WXImageObject();
        // imgPath takes priority. With neither key, the bitmap under image is encoded at quality
        // 85 and left unrecycled; with only imgUrl, no image field is set.
        if (datas.containsKey("imgPath")) {
            imageObject.imagePath = datas.getString("imgPath");
        } else if (!datas.containsKey("imgUrl")) {
            imageObject.imageData = toJpegBytes(getImage(datas), 85, false);
        }
        return imageObject;
    }

    protected WXMusicObject buildMusicObject(Bundle datas) {
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = getTargetUrl(datas);
        // The low-band address is set only when its key exists; otherwise the field is left
        // untouched.
        if (datas.containsKey("musicLowBandUrl")) {
            musicObject.musicLowBandUrl = datas.getString("musicLowBandUrl");
        }
        return musicObject;
    }

    protected WXVideoObject buildVideoObject(Bundle datas) {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = getTargetUrl(datas);
        if (datas.containsKey("videoLowBandUrl")) {
            videoObject.videoLowBandUrl = datas.getString("videoLowBandUrl");
        }
        return videoObject;
    }
}
