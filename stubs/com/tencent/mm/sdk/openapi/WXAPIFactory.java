// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: makes the IWXAPI.
// It answers as a phone without WeChat: not installed, no API support, nothing sent, no result.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoClientApi();
    }

    private static final class NoClientApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            // Registering goes through the client, which is missing.
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // No client sent anything, so no intent carries a request or an answer.
            return false;
        }
    }
}
