/*
 * Receives the WeChat SDK's replies to this app's login and share requests and turns them into
 * app-level results. onCreate and onNewIntent hand the incoming intent to the IWXAPI, which
 * dispatches it to onReq or onResp. A login reply carrying the expected state goes through a
 * two-step HTTP chain: the authorization code is exchanged for an access token, and that token is
 * used to fetch the user profile, whose nickname and avatar URL are stored in preferences before
 * ThirdPartyAuth is told the outcome. A share reply shows a toast, reports a statistics event and
 * posts a ShareEvent on the EventBus. The static shareScene and loginState are set by the code
 * that sends the request, so they must be set before the request goes out.
 */
package com.zaltatro.collegeshortvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.analytics.Analytics;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Scene of the last share request: 0 maps to share type 3 (friend) and any other value maps to
     * 4 (friend circle) in onResp and reportShare.
     */
    private static int shareScene;
    /** The state of the last login request; a login reply must carry it back. */
    private static String loginState;
    /**
     * Stays null until onCreate runs, which is why onNewIntent checks it.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getIntExtra("_wxapi_command_type",
                1);
        String APP_ID = "YOUR_WECHAT_APP_ID";

        // handleIntent reads the SDK payload from the intent and dispatches it to onReq or onResp
        // on this activity.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID);

        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this reply, not the one that
        // created the activity.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Analytics.onResume so the analytics library can track time on this screen.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are ignored; the switch has only a default branch.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share outcome code: 0 for success, 2 for cancelled, 1 for any other error code.
        int result = 1;

        // Response type 1 is a login (SendAuth) response; anything else is a share result
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 0;
                // A successful login does not finish here. The activity stays open until both
                // token requests complete, and every outcome there ends in a notify helper that
                // calls finish(). A reply without the state of the app's own request fails.
                if (resp.getType() == 1) {
                    // A null loginState, meaning setLoginState was never called, also counts as a
                    // mismatch and fails the login.
                    if (loginState == null || !loginState.equals(((SendAuth.Resp) resp).state)) {
                        notifyLoginFailed(null);
                        return;
                    }
                    fetchAccessToken(((SendAuth.Resp) resp).code);
                    return;
                }
                break;
            // A cancelled login returns early; a cancelled share falls through to the share
            // handling with result 2.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 2;
                if (resp.getType() == 1) {
                    notifyLoginCancelled();
                    return;
                }
                break;
            default:
                result = 1;
                if (resp.getType() == 1) {
                    notifyLoginFailed(null);
                    return;

                }
                break;
        }

        // Share type used for reporting. For example, shareScene 0 gives 3 (friend event) and
        // shareScene 1 gives 4 (friend circle event).
        int sShare;

        if (shareScene == 0) {
            sShare = 3;
        } else {
            sShare = 4;
        }
        // Statistics status and ShareEvent code differ for the same outcome: cancel reports "2"
        // with event 2, success reports "1" with event 0, and failure reports "0" with event 1.
        if (result == 2) {
            ToastUtils.makeText(this,
                    R.string.share_cancel);
            this.reportShare(sShare, "2");
            EventBus.getDefault().post(new ShareEvent(2));
        } else {
            if (result == 0) {
                ToastUtils.makeText(this,
                        R.string.share_success);
                this.reportShare(sShare, "1");
                EventBus.getDefault().post(new ShareEvent(0, sShare, null));
            } else {
                ToastUtils.makeText(this,
                        R.string.share_failed);
                this.reportShare(sShare, "0");
                EventBus.getDefault().post(new ShareEvent(1));
            }
        }
        // Every share path ends here; login paths returned earlier and finish in a notify helper.
        finish();
    }

    // 36 identifies WeChat as the third-party login platform
    private void notifyLoginFailed(String message) {
        ThirdPartyAuth.notifyError(36, message);

        finish();
    }

    private void notifyLoginCancelled() {
        ThirdPartyAuth.notifyCancel(36);

        finish();
    }

    /**
     * ThirdPartyAuth.notifySuccess takes openId before accessToken, so the arguments are reordered
     * here.
     */
    private void notifyLoginSucceeded(String accessToken, String openId, String unionId) {
        ThirdPartyAuth.notifySuccess(36, openId,
                accessToken, unionId);
        finish();
    }

    /**
     * Exchanges the one-time authorization code for an access token and openid, then chains to
     * fetchUserInfo. Any parse error, 204 reply or HTTP failure ends the login with
     * notifyLoginFailed.
     */
    private void fetchAccessToken(String code) {
        String url =
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                        + "YOUR_WECHAT_APP_ID"
                        + "&secret="
                        + "YOUR_WECHAT_APP_SECRET"
                        + "&code="
                        + code
                        + "&grant_type=authorization_code";
        HttpHelper.getUrl(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A 204 reply has no body to parse, so it is treated as a failure.
                if (statusCode == 204) {
                    notifyLoginFailed(null);
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // getString throws JSONException when the key is absent, so an error reply
                        // without access_token or openid lands in the catch block.
                        String accessToken = json.getString("access_token");
                        String openId = json.getString("openid");

                        fetchUserInfo(accessToken, openId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyLoginFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FxLogger.error("WXEntryActivity", "--->获取 access token失败:" + responseString);
                notifyLoginFailed(null);
            }
        });
    }

    /**
     * Uses the token to fetch the profile. On success it saves the nickname and avatar URL, then
     * reports the token, openid and unionid to ThirdPartyAuth.
     */
    private void fetchUserInfo(final String accessToken, final String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        HttpHelper.getUrl(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 204) {
                    notifyLoginFailed(null);
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // nickname is required through getString, while headimgurl uses optString
                        // and becomes an empty string when missing.
                        String nickname = json.getString("nickname");
                        json.optInt("sex");
                        String imgUrl = json.optString("headimgurl");

                        // The preferences are written before unionid is read, so a reply lacking
                        // unionid still stores them briefly, and the catch block then resets both
                        // to empty.
                        PrefsUtil.put(WXEntryActivity.this,
                                "KEY_WEIXIN_NICKNAME", nickname);
                        PrefsUtil.put(WXEntryActivity.this,
                                "KEY_WEIXIN_HEAD_IMG_URL", imgUrl);

                        String unionid = json.getString("unionid");

                        notifyLoginSucceeded(accessToken, openId, unionid);
                    } catch (JSONException e) {
                        // Clears any half-written profile so a failed login leaves no stale
                        // nickname or avatar.
                        PrefsUtil.put(WXEntryActivity.this,
                                "KEY_WEIXIN_NICKNAME", "");
                        PrefsUtil.put(WXEntryActivity.this,
                                "KEY_WEIXIN_HEAD_IMG_URL", "");
                        e.printStackTrace();
                        notifyLoginFailed(null);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                notifyLoginFailed(null);
            }
        });
    }

    /**
     * Must be called before sending a share request, because onResp reads the value when the reply
     * arrives.
     */
    public static void setShareScene(int scene) {
        shareScene = scene;
    }

    /**
     * Must be called before sending a login request, with the state that the request carries.
     */
    public static void setLoginState(String state) {
        loginState = state;
    }

    /**
     * Type 4 reports the friend-circle event and type 3 reports the friend event; any other type
     * reports nothing.
     */
    private void reportShare(int shareType, String status) {
        if (shareType == 4) {
            StatEvents.reportEventWithValue(this,
                    "fx2_liveroom_share_to_weixin_friend_circle_click", status);
        } else if (shareType == 3) {
            StatEvents.reportEventWithValue(this,
                    "fx2_liveroom_share_to_weixin_friend_click", status);
        }
    }
}
