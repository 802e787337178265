/*
 * Sends a WeChat media message through shareToSession on a WeChatHelper created lazily with its
 * flag set to true. The message comes from buildMediaMessage, and a null bundle does nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.share.thirdparty.WeChatHelper;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WeixinSessionShareHandler extends MediaMessageShareHandler {
    private WeChatHelper wxApi = null;

    public WeixinSessionShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.eu;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a31);
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public void restoreState(Bundle datas) {
        if (datas != null) {
            if (wxApi == null) {
                wxApi = new WeChatHelper(activity, true);
            }
            WXMediaMessage msg = buildMediaMessage(datas);
            // Replaces the title from getTitle with the description, so the message title is desc,
            // or null when desc is missing.
            msg.title = getDescription(datas);
            wxApi.shareToSession(msg);
        }
    }
}
