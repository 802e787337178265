/*
 * Shows the app version and channel, opens four protocol pages, and runs an update check from the
 * view R.id.a7h. Tapping R.id.a7e five times within about three seconds opens DebugActivity. Each
 * tap raises a shared static counter and starts a DebugTapThread that lowers it again three
 * seconds later, so only recent taps count toward the five.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.update.AppUpdateHelper;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SettingAboutActivity extends BaseUIActivity implements View.OnClickListener {

    private View debugTrigger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.h8);

        TextView mVersionNameTxt = (TextView) findView(R.id.a7g);
        TextView mChannelIdTxt = (TextView) findView(R.id.a7m);

        // The version name is formatted into the R.string.a26 template.
        String strVertion = getString(R.string.a26, AndroidUtils.getVersionName(this));
        mVersionNameTxt.setText(strVertion);

        // Displayed as the channel id and the channel code joined by a colon.
        String channel = SdkFacade.getChannelId() + ":" + SdkFacade.getChannelCode();
        mChannelIdTxt.setText(channel);

        findViewAndClick(R.id.a7i, this);
        findViewAndClick(R.id.a7j, this);
        findViewAndClick(R.id.a7k, this);
        findViewAndClick(R.id.a7l, this);
        findViewAndClick(R.id.a7h, this);

        // Returning true consumes the long press, so no update-check click follows it on the same
        // view.
        findViewById(R.id.a7h).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        debugTrigger = findViewById(R.id.a7e);
        debugTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count;
                // Reads and increments under the same class lock that DebugTapThread uses to
                // decrement, so no update is lost between the UI thread and the sleeping threads.
                synchronized (DebugTapThread.class) {
                    count = ++DebugTapThread.tapCount;
                }
                new DebugTapThread().start();
                // Taps at 0, 0.5, 1, 1.5 and 2 s reach 5 before the first decrement at 3 s. Taps
                // at 0, 1, 2 and 3.5 s only peak at 3, because the first tap expires at 3 s.
                if (count >= 5) {
                    startActivity(new Intent(SettingAboutActivity.this, DebugActivity.class));
                    // The reset happens while earlier threads are still sleeping; the guard in run
                    // stops their later decrements at 0.
                    synchronized (DebugTapThread.class) {
                        DebugTapThread.tapCount = 0;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.a7i) {
            AppNavigator.openBrowserActivity(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=1 ", false);
        } else if (viewId == R.id.a7j) {
            AppNavigator.openBrowserActivity(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=3", false);
        } else if (viewId == R.id.a7k) {
            AppNavigator.openBrowserActivity(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=2", false);
        } else if (viewId == R.id.a7l) {
            AppNavigator.openBrowserActivity(this, "http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=0 ", false);
        } else if (viewId == R.id.a7h) {
            AppUpdateHelper.checkUpdate(this, true, true);
        }
    }

    // Counts recent taps; each tap is forgotten again after 3 seconds
    static class DebugTapThread extends Thread {
        public volatile static int tapCount = 0;

        /**
         * Each thread takes back one tap. An interrupt only cuts the wait short, and the decrement
         * still runs.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (DebugTapThread.class) {
                // Keeps the counter from going below 0 after a reset.
                if (tapCount > 0) {
                    tapCount--;
                }
            }
            super.run();
        }
    }

    @Override
    protected String getPageName() {
        return "关于";
    }
}
