/*
 * Share-sheet entry that opens the user report screen through AppNavigator for the bundle's
 * videoId. It sends nothing to a platform, and a null bundle does nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

public class VideoShareHandler extends ShareHandlerBase {
    public VideoShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.et;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a2z);
    }

    @Override
    public int getVersion() {
        return 13;
    }

    @Override
    @TargetApi(11)
    public void restoreState(Bundle datas) {
        if (datas != null) {
            String id = datas.getString("videoId");
            // videoId is null when the key is absent and is passed on unchecked.
            AppNavigator.openUserReport(activity, id, -1);
        }
    }
}
