/*
 * Shares through QqHelper.shareToQzone with the same toast, ShareEvent and statistics pattern as
 * the QQ handler. The difference is statistic type 2 and a success event carrying 2. The helper is
 * created on the first non-null bundle. The parameters ignore the share type and always describe a
 * link with a list of image addresses.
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

import java.util.ArrayList;

public class QzoneShareHandler extends ShareHandlerBase {
    private QqHelper qzoneApi = null;

    public QzoneShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.es;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a2y);
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void restoreState(Bundle datas) {
        if (datas != null) {
            if (qzoneApi == null) {
                qzoneApi = new QqHelper(activity);
            }
            Bundle msg = buildQzoneParams(datas);
            qzoneApi.shareToQzone(msg, new QqHelper.QzoneShareCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.makeText(QzoneShareHandler.this.activity, R.string.a2s);
                    EventBus.getDefault().post(new ShareEvent(0, 2, null));
                    QzoneShareHandler.this.reportShare(2, "1");
                }

                @Override
                public void onError(String error) {
                    // A null or empty error is replaced by a resource string before it is shown
                    // and posted.
                    error = TextUtils.isEmpty(error) ? QzoneShareHandler.this.activity.getString(R.string.a2r) : error;
                    ToastUtils.makeText(QzoneShareHandler.this.activity, error);
                    EventBus.getDefault().post(new ShareEvent(1, error));
                    QzoneShareHandler.this.reportShare(2, "0");
                }

                @Override
                public void onCancel() {
                    ToastUtils.makeText(QzoneShareHandler.this.activity, R.string.a2p);
                    EventBus.getDefault().post(new ShareEvent(2));
                    QzoneShareHandler.this.reportShare(2, "2");
                }
            });
        }
    }

    private Bundle buildQzoneParams(Bundle datas) {
        // The list holds at most one caller image. For example, an empty imgUrl leaves it empty
        // and triggers the fixed fallback address below.
        ArrayList<String> imageUrls = new ArrayList<String>();
        String url = getImageUrl(datas);
        if (!TextUtils.isEmpty(url)) {
            imageUrls.add(url);
        }
        // This keeps the list non-empty, so the image key always has at least one entry.
        if (imageUrls.isEmpty()) {
            imageUrls.add("http://p18.qhimg.com/dm/180_300_/t01a41d19e1e85517fe.png");
        }

        Bundle params = new Bundle();
        // Request type 1 is used for every share, so a type 2 image share still goes out as a link
        // with title, summary and url.
        params.putInt("req_type", 1);
        params.putString("title", getTitle(datas));
        params.putString("summary", getDescription(datas));
        params.putString("targetUrl", getTargetUrl(datas));
        params.putStringArrayList("imageUrl", imageUrls);

        return params;
    }
}
