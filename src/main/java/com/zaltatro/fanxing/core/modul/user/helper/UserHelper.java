/*
 * Static entry points for account handling: each login variant checks connectivity, then passes
 * its arguments to a login method or task object that runs the request and reports to the given
 * listener. Session state lives in UserSession. Saved credentials are kept as Base64-wrapped JSON
 * under one default-preferences key, written by saveUserInfo and saveKugouLogin and read back by
 * getSavedUser. logout tears state down in a fixed order, and third-party profile sync chains a
 * download, an upload and profile updates through nested callbacks.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.fanxing.core.push.PushRegistrar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.entity.SexCode;
import com.zaltatro.fanxing.core.modul.user.login.AccountLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.KugouFastLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.MobileLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.RegisterLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.ThirdPartyLoginMethod;
import com.zaltatro.fanxing.core.modul.user.login.TokenLoginTask;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoUploadProtocol;
import com.zaltatro.fanxing.core.protocol.user.ModifyPasswordProtocol;
import com.zaltatro.fanxing.core.protocol.user.MobileLoginProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoUpdateProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.util.Base64Codec;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.UserData;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {

    /**
     * Preference key for the saved login, itself stored in encoded form; it is computed once at
     * class load, and every read, write and removal must use this same value, so changing the name
     * or the encoding would leave existing saved entries unreachable.
     */
    private static final String KEY_ACCOUNT_INFO = Base64Codec.encode("user_account_info");

    /**
     * Handler bound to the main looper, created at class load; runOnMainThread posts listener
     * callbacks through it so they run on the UI thread.
     */
    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Records the id and token in the session first, then asks the server for the bind-mobile
     * status with the same values; the answer arrives through a callback and only then updates
     * UserSession.
     */
    public static void onTokenLogin(long userId, String token) {
        UserSession.login(userId, token);
        fetchBindMobileStatus(SdkFacade.getContext(), userId, token);
    }

    /**
     * 注销
     */
    public static void logout(Context context) {
        // The id is read here, before UserSession.clear() below, so push unregistration receives
        // the id of the account being logged out.
        long kugouId = UserSession.getKugouId();

        // Drops the Weibo access token kept by the Weibo SDK, so a later third-party login has to
        // authorize again.
        AccessTokenKeeper.clear(context);
        PushRegistrar.unregister(context, kugouId);

        UserSession.clear();
        // After this removal getSavedUser finds no string and returns null, so no automatic
        // re-login can pick up the old account.
        clearSavedUser(context);

        // The LOGOUT event carries no payload; it is posted after the session and saved login are
        // gone but before UserInfoManager is cleared and IM is detached.
        EventMessage message = new EventMessage(EventMessage.LOGOUT, null);
        EventBus.getDefault().post(message);

        UserInfoManager.getInstance().clear();

        IMManager imManager = IMManager.getInstance();
        imManager.detach();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void clearSavedUser(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().remove(KEY_ACCOUNT_INFO).apply();
    }

    /**
     * 保存本地登录信息. The profile editor calls it with null after an edit: the saved login stays.
     */
    public static void saveUserInfo(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        // The JSON text is Base64-encoded before storage; getSavedUser reverses this with
        // Base64Codec.decode and new String(bytes), which uses the platform default charset.
        String str = json.toString();
        str = Base64Codec.encode(str);

        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(KEY_ACCOUNT_INFO, str).apply();
    }

    /**
     * 保存自动登录信息
     */
    public static void saveKugouLogin(Context context, long kugouUid, String kugouToken) {
        // Builds a record with thirdparty false and is_kugou_token true, so getSavedUser skips the
        // account and password fields and leaves them as empty strings.
        JSONObject json = new JSONObject();

        try {
            json.put("thirdparty", false);
            json.put("is_kugou_token", true);
            json.put("kugou_user_id", kugouUid);
            json.put("kugou_token", kugouToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveUserInfo(context, json);
    }

    /**
     * Returns a UserData only when the stored string decodes to JSON with a positive kugou_user_id
     * and a non-empty kugou_token; a missing key, a bad encoding or bad JSON all give null.
     */
    public static UserData getSavedUser(Context context) {
        UserData data;
        SharedPreferences pref = getPreferences(context);
        String str = pref.getString(KEY_ACCOUNT_INFO, null);

        if (TextUtils.isEmpty(str)) {
            data = null;
        } else {
            try {
                byte[] datas = Base64Codec.decode(str);
                String content = new String(datas);

                JSONObject jsonObject = new JSONObject(content);
                boolean isThirdpartyLoign = jsonObject.optBoolean("thirdparty", false);
                boolean isKugouTokenLogin = jsonObject.optBoolean("is_kugou_token", false);

                // optLong defaults to 0 and optString to an empty string when the key is absent,
                // and either default makes the check below return null.
                long kugouUid = jsonObject.optLong("kugou_user_id");
                String kugouToken = jsonObject.optString("kugou_token");

                String account = "", password = "";
                // Only records with both flags false are treated as account logins; getString
                // throws when "account" or "password" is missing, and the catch below turns that
                // into null.
                if (!isThirdpartyLoign && !isKugouTokenLogin) {
                    account = jsonObject.getString("account");
                    password = jsonObject.getString("password");
                }

                // Example: a record from saveKugouLogin(ctx, 123, "t") gives new UserData(123,
                // "t", "", ""); the same record with uid 0 or an empty token gives null.
                data = (kugouUid > 0 && !TextUtils.isEmpty(kugouToken)) ? new UserData(kugouUid, kugouToken, account, password) : null;
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
        }

        return data;
    }

    /**
     * 酷狗快速登陆
     */
    public static void loginByKugouJson(Context ctx, long kugouId, String kugouJson,
                                        String kugouAppId, LoginListener listener) {

        // Shared pattern of every login entry point here: when offline, the listener's onCancel
        // runs before this method returns and no login object is created.
        if (checkNetworkAvailable(listener, true)) {
            KugouFastLoginMethod kugouFastLoginMethod = new KugouFastLoginMethod(
                    ctx, kugouId, kugouJson, kugouAppId);
            kugouFastLoginMethod.setCallback(listener).execute();
        }
    }

    public static void loginByPassword(Context ctx, String account, String md5Pwd,
                                       String verifyCode, String verifyKey, LoginListener listener) {

        if (checkNetworkAvailable(listener, true)) {
            AccountLoginMethod AccountLoginMethod = new AccountLoginMethod(ctx, account, md5Pwd,
                    verifyCode, verifyKey);
            AccountLoginMethod.setCallback(listener).execute();
        }
    }

    /**
     * Same flow as loginByPassword, but uses the constructor that also carries a cellphone number
     * and its verification code.
     */
    public static void loginByPasswordAndMobile(Context ctx, String account, String md5Pwd,
                                                String verifyCode, String verifyKey, String cellphone, String vCode, LoginListener listener) {

        if (checkNetworkAvailable(listener, true)) {
            AccountLoginMethod AccountLoginMethod = new AccountLoginMethod(ctx, account, md5Pwd,
                    verifyCode, verifyKey, cellphone, vCode);
            AccountLoginMethod.setCallback(listener).execute();
        }
    }

    /**
     * 以第三方登录
     */
    public static void loginByThirdParty(Context context, int partnerid, String openid,
                                         String access_token, String unionid, boolean isAuton, LoginListener listener) {

        if (checkNetworkAvailable(listener, true)) {
            ThirdPartyLoginMethod loginTask = new ThirdPartyLoginMethod(context, partnerid, openid,
                    access_token);
            loginTask.setCallback(listener).execute();
        }
    }

    /**
     * 酷狗 token 登录
     */
    public static void loginByKugouToken(Context context, long kugouUserId, String token, LoginListener listener) {
        if (checkNetworkAvailable(listener, true)) {
            // The task gets the user id and token as given; its result reaches the listener
            // through setCallback.
            TokenLoginTask loginTask = new TokenLoginTask(context, kugouUserId, token);
            loginTask.setCallback(listener).execute();
        }
    }

    public static void loginByMobileCode(Context context, String cellphone, String code,
                                         LoginListener listener) {
        // Plain mobile-code login is the new-device variant with newDevice set to false.
        loginByMobileCodeNewDevice(context, cellphone, code, false, listener);
    }

    public static void loginByMobileCodeNewDevice(Context context, String cellphone, String code, boolean newDevice,
                                                  LoginListener listener) {
        if (checkNetworkAvailable(listener, true)) {
            MobileLoginMethod loginTask = new MobileLoginMethod(context, cellphone, code, newDevice);
            loginTask.setCallback(listener).execute();
        }
    }

    /**
     * 同步第三方头像、昵称
     */
    public static void syncThirdPartyProfile(final Context context, int partnerid) {
        // Both values stay null for any partnerid other than the three handled below, which makes
        // the check that follows return without syncing.
        String nickname = null, imgurl = null;

        // partnerid 1 reads the QQ preference keys, 3 the Sina keys and 36 the Weixin keys; each
        // pair is presumably saved when that login authorizes.
        if (partnerid == 1) {
            nickname = (String) PrefsUtil.get(context, "KEY_QQ_NICKNAME", null);
            imgurl = (String) PrefsUtil.get(context, "KEY_QQ_HEAD_IMG_URL", null);
        } else if (partnerid == 3) {
            nickname = (String) PrefsUtil.get(context, "KEY_SINA_NICKNAME", null);
            imgurl = (String) PrefsUtil.get(context, "KEY_SINA_HEAD_IMG_URL", null);
        } else if (partnerid == 36) {
            nickname = (String) PrefsUtil.get(context, "KEY_WEIXIN_NICKNAME", null);
            imgurl = (String) PrefsUtil.get(context, "KEY_WEIXIN_HEAD_IMG_URL", null);
        }

        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(imgurl)) {
            // 无头像或昵称时不同步
            return;
        }

        // Reached only when both a nickname and an avatar URL are present.
        uploadThirdPartyAvatar(context, imgurl, nickname);
    }

    /**
     * 下载第三方头像文件，并上传到服务器
     */
    private static void uploadThirdPartyAvatar(final Context context, final String imgurl,
                                               final String nickname) {
        // Downloads the avatar bytes through HttpHelper; everything after this happens in the
        // response handler.
        HttpHelper.getUrl(imgurl, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                String imageType = null;

                // Only the first Content-Type header is examined, and the loop stops there even
                // when its value is not one of the four handled types. Matching is on the whole
                // value, so "image/png" gives "png", while a value carrying parameters after a
                // semicolon leaves imageType null.
                for (Header header : headers) {
                    if ("Content-Type".equalsIgnoreCase(header.getName())) {
                        String emp = header.getValue();

                        if ("image/jpeg".equalsIgnoreCase(emp)) {
                            imageType = "jpeg";
                        } else if ("image/gif".equalsIgnoreCase(emp)) {
                            imageType = "gif";
                        } else if ("image/png".equalsIgnoreCase(emp)) {
                            imageType = "png";
                        } else if ("image/bmp".equalsIgnoreCase(emp)) {
                            imageType = "bmp";
                        }

                        break;
                    }
                }

                // With no recognised image type the downloaded bytes are dropped without logging,
                // and no profile update happens.
                if (imageType != null) {
                    // Uploads the raw bytes under the "fxuserlogo" category with the detected
                    // type; the nickname and profile updates happen only once this upload
                    // succeeds.
                    new PhotoUploadProtocol(context).uploadImage("fxuserlogo", imageType, binaryData,
                            new PhotoUploadProtocol.PhotoUploadCallback() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    try {
                                        // getString throws if the response has no filename; the
                                        // catch below only prints it, and then neither profile
                                        // update is sent.
                                        String filename = json.getString("filename");
                                        String url = "/v2/fxuserlogo/" + filename;

                                        // 更新到服务器
                                        UserInfoUpdateProtocol updateprotocol = new UserInfoUpdateProtocol(
                                                context);
                                        // This request and the nickname request below are sent one
                                        // after the other without waiting for each other; each
                                        // success calls refreshLoginState on its own, so the
                                        // session info may be refreshed twice, and failures are
                                        // only logged.
                                        updateprotocol.updateInfo("", null, null, null, null, null,
                                                null, null, new HttpProtocol.ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        // With a null ErrorCallback, refreshLoginState does
                                                        // nothing when the user has logged out in the
                                                        // meantime.
                                                        refreshLoginState(context, null);
                                                    }

                                                    @Override
                                                    public void onFail(Integer errorCode,
                                                                       String errorMessage) {
                                                        FxLogger
                                                                .warn(
                                                                        "UserHelper",
                                                                        "UpdateUserInfo 3thParty onFail errorCode="
                                                                                + errorCode
                                                                                + "errorMessage="
                                                                                + errorMessage);
                                                    }

                                                    @Override
                                                    public void onNetworkError() {
                                                        FxLogger
                                                                .warn(
                                                                        "UserHelper",
                                                                        "UpdateUserInfo 3thParty onNetworkError ");
                                                    }
                                                });

                                        UserInfoUpdateProtocol updateprotocol2 = new UserInfoUpdateProtocol(
                                                context);
                                        // Sends the nickname read from the partner's preference
                                        // keys as a separate update request.
                                        updateprotocol2.updateNickName(nickname,
                                                new HttpProtocol.ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        refreshLoginState(context, null);
                                                    }

                                                    @Override
                                                    public void onFail(Integer errorCode,
                                                                       String errorMessage) {
                                                        FxLogger
                                                                .warn(
                                                                        "UserHelper",
                                                                        "UpdateUserInfo 3thParty onFail errorCode="
                                                                                + errorCode
                                                                                + "errorMessage="
                                                                                + errorMessage);
                                                    }

                                                    @Override
                                                    public void onNetworkError() {
                                                        FxLogger
                                                                .warn(
                                                                        "UserHelper",
                                                                        "UpdateUserInfo 3thParty onNetworkError ");
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    FxLogger.warn("UserHelper", "CloudPictureUpload onFail:" + errorCode
                                            + errorMessage);
                                }

                                @Override
                                public void onUnavailable() {
                                    FxLogger.warn("UserHelper", "CloudPictureUpload onNetworkError ");
                                }
                            });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Download failures are only logged; nothing is retried and the profile stays as
                // it was.
                FxLogger.warn("UserHelper", "Download 3th Party user header image onFailure, statusCode="
                        + statusCode + "error=" + error.getMessage());
            }
        });
    }

    public static void registerByMobile(Context ctx, String mobile, String vcode,
                                        String md5_password, String nickName, int gender, LoginListener listener) {
        // Gender 1 maps to SexCode(true); any other value, including 0 or an out-of-range number,
        // maps to SexCode(false).
        RegisterLoginMethod method = new RegisterLoginMethod(ctx, true, mobile,
                md5_password, nickName, new SexCode(gender == 1), vcode);
        method.setCallback(listener).execute();
    }

    /**
     * Sends two statistics reports: one for the partner id and one fixed "fx2_register" event.
     */
    public static void reportRegister(Context context, int partnerid, long userId) {
        StatEvents.reportPartner(context, partnerid);
        StatEvents.reportEvent(context, "fx2_register");
    }

    /**
     * 当用户登录了的时候刷新登录状态
     */
    public static void refreshLoginState(Context context, ErrorCallback errorCallback) {
        // When logged in, UserInfoManager refreshes the user info; otherwise the callback, if
        // given, gets a fixed error key, code and phase, and nothing else happens.
        boolean isLoggedIn = UserSession.isLoggedIn();
        if (isLoggedIn) {
            UserInfoManager.getInstance().refresh();
        } else {
            if (null != errorCallback) {
                errorCallback.onError("未登录", 600099, "E6");
            }
        }
    }

    /**
     * 修改密码
     */
    public static void changePassword(final Context context, long kugouId,
                                      String md5OriginPassword, String md5NewPassword, final ResultCallback callback) {

        // On success the account is logged out before callback.onSuccess runs, so the caller
        // already sees a cleared session and no saved login; on failure the reason is passed
        // through and the session is kept.
        ModifyPasswordProtocol.ModifyPasswordCallback kugouCallback = new ModifyPasswordProtocol.ModifyPasswordCallback() {

            @Override
            public void onSuccess() {
                logout(context);
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String reason) {
                if (null != callback) {
                    callback.onFail(reason);
                }
            }
        };

        ModifyPasswordProtocol kugouPro = new ModifyPasswordProtocol(context);
        // The result reaches the caller only through kugouCallback; the callback argument may be
        // null, in which case success still logs the user out.
        kugouPro.modifyPassword(kugouId, md5OriginPassword, md5NewPassword, kugouCallback);
    }

    /**
     * Used by refreshLoginState to report the logged-out case; phase is a short text tag passed
     * along with the code.
     */
    public interface ErrorCallback {
        void onError(String errorKey, int errorCode, String phase);
    }

    /**
     * Used by changePassword; onFail receives the reason text from the password protocol
     * unchanged.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFail(String info);
    }

    public static void fetchBindMobileStatus(Context context, long kugouId, String token) {
        new MobileLoginProtocol(context).requestBindInfo(
                kugouId,
                token,
                new MobileLoginProtocol.MobileCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // optInt returns 0 when "bindmobile" is missing, so only an exact value of
                        // 1 marks the account as bound and any other value stores 0.
                        int bindMobile = response.optInt("bindmobile");
                        if (bindMobile == 1) {
                            UserSession.setBindStatus(1);
                        } else {
                            UserSession.setBindStatus(0);
                        }
                    }

                    // Errors are ignored, so the bind status set earlier in UserSession stays as
                    // it was.
                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                }
        );
    }

    /**
     * Returns false when offline and then notifies a non-null listener with onCancel, either at
     * once on the calling thread (inMainThread true) or posted to the main thread; every caller
     * here passes true, so the cancel arrives before the login method returns.
     */
    private static boolean checkNetworkAvailable(final LoginListener listener, boolean inMainThread) {
        if (!SdkFacade.isNetworkAvailable()) {
            if (listener != null) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                };
                if (inMainThread) {
                    run.run();
                } else {
                    runOnMainThread(run);
                }
            }
            return false;
        }
        return true;
    }

    private static void runOnMainThread(Runnable run) {
        // post() queues the runnable, so it runs after the main thread finishes its current
        // message, never inline.
        MAIN_HANDLER.post(run);
    }
}
