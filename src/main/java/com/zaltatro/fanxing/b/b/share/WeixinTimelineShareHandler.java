/*
 * Posts a WeChat media message through shareToTimeline on a WeChatHelper created lazily with its
 * flag set to true. Unlike the session handler, it keeps the title from getTitle, including its
 * default text.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.share.thirdparty.WeChatHelper;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WeixinTimelineShareHandler extends MediaMessageShareHandler {
    private WeChatHelper wxApi = null;

    public WeixinTimelineShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.ev;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a32);
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void restoreState(Bundle datas) {
        if (datas != null) {
            if (wxApi == null) {
                wxApi = new WeChatHelper(activity, true);
            }
            WXMediaMessage msg = buildMediaMessage(datas);
            // No ShareEvent or statistic is sent from this class after the call.
            wxApi.shareToTimeline(msg);
        }
    }
}
