/*
 * Sends an invite code for the signed-in user and fetches invite information, both to URLs read
 * from ConfigManager. submitInvitedCode does all its work inside a task on sCacheExecutor, so
 * session values and the device id are read when the task runs. fetchInviteInfo reads them on the
 * calling thread and goes through HttpProtocol.requestGet. pickValidSegment is a standalone helper
 * that picks a code out of '#'-separated text.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交注册激活码
 */
public class InvitedCodeProtocol extends HttpProtocol {

    public InvitedCodeProtocol(Context context) {
        super(context);
    }

    public void submitInvitedCode(String invited_code, final ResponseCallback callback) {
        sCacheExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RequestParams requestParams = new RequestParams();
                // appid is a fixed value, the same one fetchInviteInfo sends.
                requestParams.put("appid",2899);
                requestParams.put("version",SdkFacade.getVersionCode());
                requestParams.put("userid",UserSession.getUserId());
                requestParams.put("token",UserSession.getToken());
                requestParams.put("mid",getDeviceId());
                requestParams.put("invited_code",invited_code);
                // The same parameters go both into the query string of this URL and into the POST
                // body sent below.
                String url=ConfigManager.getInstance().getString(FxConfigKeys.shortvideoInvitedCodeReport)+"?"+requestParams.toString();

                setNeedBaseUrl(false);
                ProtocolResponseHandler protocolResponseHandler=new ProtocolResponseHandler(null,false,url,callback,InvitedCodeProtocol.this);
                protocolResponseHandler.setUseStatusForParse(true);
                HttpHelper.postContextParams(mContext,url,requestParams , protocolResponseHandler);
            }
        });
    }

    public void fetchInviteInfo(final ResponseCallback callback) {
        JSONObject mParamsObj = new JSONObject();
        String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoInvitedCodeGet);
        try {
            mParamsObj.put("appid", 2899);
            mParamsObj.put("version", SdkFacade.getVersionCode());
            mParamsObj.put("mid",getDeviceId());
            mParamsObj.put("userid", UserSession.getUserId());
            mParamsObj.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet(url, mParamsObj, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Returns null; both request methods take their URLs from ConfigManager instead.
        return null;
    }

    /**
     * Returns the first non-empty segment between '#' signs, or, when withReg is set, the first
     * segment made entirely of 3 to 6 digits; returns null if none qualifies. For example,
     * "ab##1234#56" gives "ab" without the pattern and "1234" with it, since "56" is too short.
     * Empty pieces come from a leading or doubled '#'. A null content throws NullPointerException.
     */
    public static String pickValidSegment(String content, boolean withReg) {
        String[] result = content.split("#");
        for (String s : result) {
            if (TextUtils.isEmpty(s)) {// 空值
                continue;
            }
            if (!withReg) {// 不需要正则匹配
                return s;
            }
            if (s.matches("^\\d{3,6}$")) {// 正则匹配
                return s;
            }
        }
        return null;
    }
}
