/*
 * Runs as an SDK init step and registers with SVLog one stateless logger. Each of its five level
 * methods (e, d, i, w, v) passes the tag and message unchanged to the android.util.Log call of the
 * same level, so nothing is filtered or reformatted on the way.
 */
package com.zaltatro.collegeshortvideo;

import android.content.Context;
import android.util.Log;

import com.zaltatro.shortvideo.common.base.BaseInit;
import com.zaltatro.shortvideo.media.log.ILog;
import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * 清单里FANXING_CONFIG指定的SDK初始化：把媒体模块的日志接到系统日志
 */
public class FxSdkInit implements BaseInit {

    @Override
    public void init(Context context) {
        SVLog.registerLogger(new ILog() {
            @Override
            public void e(String tag, String msg) {
                Log.e(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Log.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Log.w(tag, msg);
            }

            @Override
            public void v(String tag, String msg) {
                Log.v(tag, msg);
            }
        });
    }
}
