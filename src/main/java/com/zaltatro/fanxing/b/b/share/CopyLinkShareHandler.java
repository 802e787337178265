/*
 * Share target that copies the bundle's url value to the clipboard, shows a confirmation toast and
 * logs the copy-link statistic. All of this happens in restoreState, and a null bundle does
 * nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

public class CopyLinkShareHandler extends ShareHandlerBase {
    public CopyLinkShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.ep;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a2v);
    }

    @Override
    public int getVersion() {
        return 10;
    }

    @Override
    @TargetApi(11)
    public void restoreState(Bundle datas) {
        if (datas != null) {
            String url = getTargetUrl(datas);
            ClipboardUtils.copyText(activity, url);
            ToastUtils.makeText(activity, activity.getString(R.string.a2q));
            // Type 10 maps to the copy-link event in reportShare, which ignores the status string.
            reportShare(10, "1");
        }
    }
}
