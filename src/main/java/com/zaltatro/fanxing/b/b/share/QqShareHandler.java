/*
 * Shares through QqHelper.shareToQq using a helper that is created lazily. restoreState converts
 * the generic share bundle into QQ parameters and starts the share. The callback then shows a
 * toast, posts a ShareEvent on EventBus (which a shown ShareDialog uses to close its parent) and
 * records statistic type 1. The status is 1, 0 or 2 for success, error or cancel.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.share.thirdparty.QqHelper;

import de.greenrobot.event.EventBus;

public class QqShareHandler extends ShareHandlerBase {
    private QqHelper qqApi = null;

    public QqShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.er;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a2x);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void restoreState(Bundle datas) {
        if (datas != null) {
            // The helper is built on first use and reused by later shares from this handler.
            if (qqApi == null) {
                qqApi = new QqHelper(activity);
            }
            Bundle msg = buildQqParams(datas);
            qqApi.shareToQq(msg, new QqHelper.QqShareCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.makeText(QqShareHandler.this.activity, R.string.a2s);
                    EventBus.getDefault().post(new ShareEvent(0, 1, null));
                    QqShareHandler.this.reportShare(1, "1");
                }
                @Override
                public void onError(String error) {
                    // A null or empty error falls back to a resource string, so the toast and the
                    // event always carry text.
                    error = TextUtils.isEmpty(error) ? QqShareHandler.this.activity.getString(R.string.a2r) : error;
                    ToastUtils.makeText(QqShareHandler.this.activity, error);
                    EventBus.getDefault().post(new ShareEvent(1, error));
                    QqShareHandler.this.reportShare(1, "0");
                }
                @Override
                public void onCancel() {
                    ToastUtils.makeText(QqShareHandler.this.activity, R.string.a2p);
                    EventBus.getDefault().post(new ShareEvent(2));
                    QqShareHandler.this.reportShare(1, "2");
                }
            });
        }
    }

    private Bundle buildQqParams(Bundle datas) {
        Bundle params = new Bundle();
        // Type 2 sends only a local image path, with request type 5. Every other type sends
        // request type 1 with a title, summary and link.
        if (getShareType(datas) == 2) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", getImagePath(datas));
        } else {
            params.putInt("req_type", 1);
            params.putString("title", getTitle(datas));
            params.putString("summary", getDescription(datas));
            params.putString("targetUrl", getTargetUrl(datas));
            String url = getImageUrl(datas);
            // imageUrl is put only when non-empty, so the key is left out rather than stored
            // empty.
            if (!TextUtils.isEmpty(url)) {
                params.putString("imageUrl", url);
            }
        }
        return params;
    }
}
