/*
 * Wraps one Tencent SDK instance, created from the activity's application context, to share to QQ
 * or Qzone and to log in with QQ. Both share methods copy the caller's Bundle, add an appName from
 * a string resource, and pass the SDK's listener events on to the caller's optional callback.
 * Login reports the token and openid first, then requests the user profile and stores the nickname
 * and avatar URL in preferences. The hosting activity is expected to forward its onActivityResult
 * here, which passes it to the SDK.
 */
package com.zaltatro.fanxing.share.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ，QQ空间分享与授权辅助类
 */
public class QqHelper{
	private Activity activity;
	private Tencent tencent;
	
	public QqHelper(Activity activity) {
		super();
		this.activity = activity;
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
	}
	
	/**
	 * 分享到Q
	 */
	public void shareToQq(Bundle params, final QqShareCallback qqShareCallback){
        // Copying into a fresh Bundle keeps the appName put below out of the caller's Bundle, and
        // a null params still yields a Bundle holding only appName.
        Bundle realParams = new Bundle();
        if(params!=null){
        	realParams.putAll(params);
        }
        // Put after putAll, so it replaces any appName the caller supplied.
        realParams.putString("appName", activity.getString(R.string.dk));
        
		tencent.shareToQQ(activity, realParams, new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				// Each callback method checks for null, so a caller may pass null and simply not
				// hear the outcome.
				if(qqShareCallback!=null){
					qqShareCallback.onError(uiError.errorMessage);
				}
			}
			
			@Override
			public void onComplete(Object result) {
				if(qqShareCallback!=null){
					qqShareCallback.onComplete();
				}
			}
			
			@Override
			public void onCancel() {
				if(qqShareCallback!=null){
					qqShareCallback.onCancel();
				}
			}
		});
	}
	
	/**
	 * 分享到Q空间
	 */
	public void shareToQzone(Bundle params, final QzoneShareCallback qzoneShareCallback){
        Bundle realParams = new Bundle();
        if(params!=null){
        	realParams.putAll(params);
        }
        realParams.putString("appName", activity.getString(R.string.dk));        
        tencent.shareToQzone(activity, realParams, new IUiListener() {
			@Override
			public void onCancel() {
				if(qzoneShareCallback!=null){
					qzoneShareCallback.onCancel();
				}
			}
			
			@Override
			public void onComplete(Object result) {
				if(qzoneShareCallback!=null){
					qzoneShareCallback.onComplete();
				}
			}			
			
			@Override
			public void onError(UiError uiError) {
				if(qzoneShareCallback!=null){
					qzoneShareCallback.onError(uiError.errorMessage);
				}
			}
		});
	}
	

	
	/**
	 * QQ登录
	 */
	public void loginQq(final QqLoginCallback qqLoginCallback){
		IUiListener listener = new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				notifyError(uiError.errorMessage);
			}
			
			@Override
			public void onComplete(Object response) {
				// A response that is not a JSONObject fires no callback at all.
				if (response instanceof JSONObject) {
					JSONObject jo = (JSONObject) response;
					try {
						String accesstoken = jo.getString("access_token");
						String openId = jo.getString("openid");
						// The value is unused, but reading it makes a missing expires_in throw, so
						// the caller gets onError just as for a missing access_token or openid.
						jo.getString("expires_in");
						// Success is reported before the profile request starts, so the stored
						// nickname and avatar may not be there yet when the callback runs.
						notifySuccess(accesstoken, openId);
						//登录后立即获取用户信息，供后续使用
						fetchUserInfo();
					} catch (JSONException e) {
						e.printStackTrace();
						notifyError(e.getMessage());
					}
				}
			}
			
			@Override
			public void onCancel() {
				notifyCancel();
			}
			
			protected void notifySuccess(String accesstoken,String openId){
				if(qqLoginCallback!=null){
					qqLoginCallback.onLoginSuccess(accesstoken,openId);
				}
			}
			
			protected void notifyError(String error){
				if(qqLoginCallback!=null){
					qqLoginCallback.onError(error);
				}
			}
			
			protected void notifyCancel(){
				if(qqLoginCallback!=null){
					qqLoginCallback.onCancel();
				}
			}
		};
		// The scope "all" asks the SDK for every permission in one login.
		tencent.login(activity, "all", listener);
	}
	
	/**
	 * 获取当前登录用户的信息
	 */
	private void fetchUserInfo() {
		// Builds on the token the SDK holds after login, so this only runs from loginQq's success
		// path.
		UserInfo info = new UserInfo(activity, tencent.getQQToken());
		info.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onComplete(final Object response) {
				try {
					if (response instanceof JSONObject) {
						JSONObject jo = (JSONObject) response;
						String nickname = jo.getString("nickname");
						String userImgUrl = jo.getString("figureurl_qq_2");
						PrefsUtil.put(activity, "KEY_QQ_NICKNAME", nickname);
						PrefsUtil.put(activity, "KEY_QQ_HEAD_IMG_URL", userImgUrl);

					}
				} catch (JSONException e) {
					e.printStackTrace();
						// Both fields are read before either put, so a missing field stores
						// nothing partial; both keys are set to empty strings instead.
						PrefsUtil.put(activity, "KEY_QQ_NICKNAME", "");
						PrefsUtil.put(activity, "KEY_QQ_HEAD_IMG_URL", "");
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    /**
     * onLoginSuccess receives the access_token and openid fields of the SDK's login response.
     */
    public interface QqLoginCallback {

        public void onLoginSuccess(String accessToken, String openId);

        public void onCancel();
        
        public void onError(String error);

    }
    
    public interface QqShareCallback{
    	
    	public void onComplete();
    	
    	public void onCancel();
    	
    	public void onError(String error);
    	
    }
    
    public interface QzoneShareCallback{
    	
    	public void onComplete();
    	
    	public void onCancel();
    	
    	public void onError(String error);
    	
    }
}
