/*
 * Updates the current user's profile by POSTing a JSON body to the fixed update/info URL, with
 * appid, version, userid, token and mid in the query string. Each single-field method forwards to
 * updateInfo or updateBodyInfo with only its own argument non-null. Those two build the body on
 * sCacheExecutor and add only the fields that are set and valid. Two fields carry state between
 * calls: updateSign sets signatureEnabled for the next updateInfo, and updateLocation sets
 * province for every later updateInfo on the same instance.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户基础信息(昵称,性别,位置,年级,签名等)
 */
public class UserInfoUpdateProtocol extends HttpProtocol {

    /**
     * Set only by updateSign; updateInfo copies it and clears it before queuing work, so it
     * applies to exactly one request.
     */
    private boolean signatureEnabled;
    /**
     * Set only by updateLocation and never cleared, so once set it is sent with each later
     * updateInfo body from this instance.
     */
    private String province;

    public UserInfoUpdateProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // No config key is used; each method here builds its own fixed URL.
        return null;
    }


    public void updateNickName(final String nickName, final ResponseCallback callback) {
        updateInfo(nickName, null, null, null, null, null, null, null, callback);
    }


    public void updateSex(final Integer sex, final ResponseCallback callback) {
        updateInfo(null, sex, null, null, null, null, null, null, callback);
    }


    public void updateCity(final String city, final ResponseCallback callback) {
        updateInfo(null, null, city, null, null, null, null, null, callback);
    }


    public void updateUniversity(final String university, final ResponseCallback callback) {
        updateInfo(null, null, null, university, null, null, null, null, callback);
    }

    public void updateLocation(final String province, final String city, final String colleage,
                               final ResponseCallback callback) {
        // Province has no updateInfo parameter, so it is stored in the field, and the worker reads
        // this.province when the task runs.
        this.province = province;
        updateInfo(null, null, city, colleage, null, null, null, null, callback);
    }


    public void updateGrade(final String grade, final ResponseCallback callback) {
        updateInfo(null, null, null, null, grade, null, null, null, callback);
    }


    public void updateCollege(final String college, final ResponseCallback callback) {
        updateInfo(null, null, null, null, null, college, null, null, callback);
    }


    public void updateHighSchool(final String highSchool, final ResponseCallback callback) {
        updateInfo(null, null, null, null, null, null, highSchool, null, callback);
    }


    public void updateSign(final String sign, final ResponseCallback callback) {
        // The flag lets a null or empty sign reach the server as an empty signature. Without the
        // flag, updateInfo leaves signature out entirely.
        signatureEnabled = true;
        updateInfo(null, null, null, null, null, null, null, sign, callback);
    }

    /**
     * Birthday, height and weight go through updateBodyInfo, which ignores both province and the
     * signature flag.
     */
    public void updateBirthday(String birthday, ResponseCallback callback) {
        updateBodyInfo(birthday, null, null, callback);
    }

    public void updateHeight(String height, ResponseCallback callback) {
        updateBodyInfo(null, height, null, callback);
    }

    public void updateWeight(String weight, ResponseCallback callback) {
        updateBodyInfo(null, null, weight, callback);
    }

    /**
     * Null or empty strings are skipped, so callers pass only the fields to change. The body goes
     * to the same endpoint that updateBodyInfo uses.
     */
    public void updateInfo(final String nickName, final Integer sex,
                           final String location, final String university, final String grade,
                           final String college, final String highSchool, final String sign,
                           final ResponseCallback callback) {
        // The flag is captured on the calling thread and reset at once, so a later updateInfo that
        // did not come from updateSign sends no signature.
        final boolean sendSignature = signatureEnabled;
        signatureEnabled = false;
        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JSONObject jobj = new JSONObject();
                HttpEntity entity = null;
                try {
                    if (!StringValidate.isEmpty(nickName)) {
                        jobj.put("nickname", nickName);
                    }
                    // Only 0, 1 and 2 are sent as gender; for example, sex 3 or -1 is left out of
                    // the body.
                    if (sex != null && sex >= 0 && sex <= 2) {
                        jobj.put("gender", sex);
                    }
                    if (!StringValidate.isEmpty(location)) {
                        jobj.put("city", location);
                    }
                    // Read from the field when the task runs, not from an argument; it is sent
                    // whenever non-empty, whichever single-field method triggered this call.
                    if (!StringValidate.isEmpty(province)) {
                        jobj.put("province", province);
                    }
                    if (!StringValidate.isEmpty(university)) {
                        jobj.put("university", university);
                    }
                    if (!StringValidate.isEmpty(grade)) {
                        jobj.put("grade", grade);
                    }
                    if (!StringValidate.isEmpty(college)) {
                        jobj.put("college", college);
                    }
                    if (!StringValidate.isEmpty(highSchool)) {
                        jobj.put("middle_school", highSchool);
                    }
                    if (sendSignature) { // 签名允许为空
                        jobj.put("signature", TextUtils.isEmpty(sign) ? "" : sign);
                    }
                    String json = jobj.toString();
                    // The body is UTF-8 JSON text; with no field set, it is {}.
                    entity = new org.apache.http.entity.StringEntity(json, "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                // Identity fields travel in the query string, separate from the JSON body. The
                // UserSession values are read when the task runs, not when the update method was
                // called.
                RequestParams params = new RequestParams();
                params.put("appid", "YOUR_APP_ID");
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                String path = "https://lookgz.acme.example/v1/user/update/info" + "?" + params.toString();
                ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, path, callback, UserInfoUpdateProtocol.this);
                handler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, path, entity, handler);
            }
        });
    }

    /**
     * Uses the same query string, endpoint and handler setup as updateInfo, but the body carries
     * only birthday, height and weight, each when non-empty.
     */
    public void updateBodyInfo(final String birthday, final String height,
                               final String weight, final ResponseCallback callback) {
        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JSONObject jobj = new JSONObject();
                HttpEntity entity = null;
                try {
                    if (!StringValidate.isEmpty(birthday)) {
                        jobj.put("birthday", birthday);
                    }
                    if (!StringValidate.isEmpty(height)) {
                        jobj.put("height", height);
                    }
                    if (!StringValidate.isEmpty(weight)) {
                        jobj.put("weight", weight);
                    }
                    String json = jobj.toString();
                    entity = new org.apache.http.entity.StringEntity(json, "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                RequestParams params = new RequestParams();
                params.put("appid", "YOUR_APP_ID");
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                String path = "https://lookgz.acme.example/v1/user/update/info" + "?" + params.toString();
                ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, path, callback, UserInfoUpdateProtocol.this);
                handler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, path, entity, handler);
            }
        });
    }
}
