/*
 * Checks for an app upgrade with a GET that sends the app id, version code and channel. The
 * request is built and sent from the shared background executor. The outcome is routed to the
 * callback: a status of 0 is a network error, other failures go to onFail, and a 200 success is
 * posted to the UI handler.
 */
package com.zaltatro.fanxing.core.protocol.upgrade;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 检查升级
 */

public class UpgradeProtocol extends HttpProtocol {

    public UpgradeProtocol(Context context) {
        super(context);
    }

    /**
     * Subclasses may override this to target another endpoint; the query string is appended to
     * whatever it returns.
     */
    protected String getUpgradeUrl() {
        return "https://app-api.example/v1/app/version/upgrade";
    }

    public void checkUpgrade(final int channelId, final ResponseCallback callback) {
        // The work runs on sCacheExecutor, so checkUpgrade returns at once.
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("appid", 2899);
                params.put("version", SdkFacade.getVersionCode());
                params.put("channel", channelId);


                String url = getUpgradeUrl();
                url += "?" + params.toString();

                HttpHelper.getUrlOnly(url, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int code, Header[] arg1, String arg2, Throwable arg3) {
                        TraceLog.trace("FxHttp", "FAIL "+ arg2+ " code "+ code);
                        // A status code of 0 means no HTTP response arrived, so it is reported as
                        // a network error rather than a failure.
                        if (code == 0) {
                            if (callback != null)
                                callback.onNetworkError();
                        } else {
                            // Failure callbacks are not posted to the UI handler; they run on
                            // whatever thread the response handler uses.
                            if (callback != null)
                                callback.onFail(code, arg2);
                        }
                    }

                    @Override
                    public void onSuccess(int code, Header[] arg1, final String arg2) {
                        TraceLog.trace("FxHttp", "success "+ arg2 + " code "+ code );
                        // A success with any code other than 200 calls no callback method at all.
                        if (code == 200) {
                            if (callback != null) {
                                AppHandlers.sUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(arg2);
                                    }
                                });
                            }

                        }
                    }
                });
            }
        });

    }
}
