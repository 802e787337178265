/*
 * Sets up the Weibo SDK with an AuthInfo on construction, then offers SSO login and message
 * sharing through the Weibo client. Login builds a listener that may save the token, reports it to
 * the caller, and may fetch the profile over HTTP into preferences; the SsoHandler it creates must
 * receive the activity's onActivityResult for login to complete. Sharing creates one
 * WbShareHandler on first use and, when the activity is a BaseActivity, registers an
 * IntentListener that hands the returning intent to that handler. Each share outcome shows a
 * toast, posts a ShareEvent and removes its listener through a main-looper Handler.
 */
package com.zaltatro.fanxing.share.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.modul.auth.sina.token.AccessTokenStore;
import com.zaltatro.shortvideo.common.base.IntentListener;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分享，登录辅助类
 */
public class WeiboHelper{
	
	private Activity activity;
	private SsoHandler ssoHandler;
	private WbShareHandler shareHandler;
	IntentListener intentListener;
	private Handler handler;
	private AuthInfo authInfo;
	
	public WeiboHelper(Activity activity) {
		super();
		this.activity = activity;
		if(authInfo==null){
			authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		}
		WbSdk.install(this.activity, authInfo);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ssoHandler is set only once loginSina has run; results that arrive before then are
		// ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 微博登录，默认保存access_token并获取用户信息
	 */
	public void loginSina(final SinaLoginCallback sinaLoginCallback){
		// The defaults both save the token and request the profile.
		loginSina(sinaLoginCallback, true, true);
	}

	/**
	 * 微博登录
	 * @param isSaveAccessToken	是否保存accessToken
	 * @param isRequestUserInfo	是否请求用户信息
	 */
	public void loginSina(final SinaLoginCallback sinaLoginCallback,
			final boolean isSaveAccessToken, final boolean isRequestUserInfo) {
		WbAuthListener authListener = new WbAuthListener() {

			@Override
			public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
				// Saved before the caller's callback runs, so the callback can already find the
				// token in AccessTokenStore.
				if (isSaveAccessToken) {
					// 保存accessToken
					AccessTokenStore.save(activity, oauth2AccessToken);
				}
				if (sinaLoginCallback != null) {
					sinaLoginCallback.onSuccess(oauth2AccessToken,
							oauth2AccessToken.getUid());
				}
				// The profile fetch starts after the caller is told of success, and its result
				// goes only to preferences, never to the caller.
				if (isRequestUserInfo) {
					fetchUserInfo(oauth2AccessToken.getToken(),
							oauth2AccessToken.getUid());
				}
			}

			@Override
			public void cancel() {
				if (sinaLoginCallback != null) {
					sinaLoginCallback.onCancel();
				}
			}

			@Override
			public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
				if (sinaLoginCallback != null) {
					sinaLoginCallback.onError(wbConnectErrorMessage
							.getErrorMessage());
				}
			}
		};
		// Each call replaces the previous handler, so onActivityResult reaches only the latest
		// login.
		ssoHandler = new SsoHandler(activity);
		try {
			if (WbSdk.isWbInstall(activity)) {
				ssoHandler.authorizeClientSso(authListener);
			} else {
				// Without the Weibo client no authorization is tried and sinaLoginCallback is
				// never called; the outcome is only posted as an AuthResult event.
				EventBus.getDefault().post(
						new AuthResult(-1, 3, activity
								.getString(R.string.a8o)));
			}
		} catch (Exception e) {
			// Any exception from the install check or from starting authorization is only printed,
			// and the caller gets no callback.
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据accesstoken与uid获取用户信息并保存
	 */
	private void fetchUserInfo(String accesstoken,String uid){
		String url = "https://api.weibo.com/2/users/show.json";
    	com.loopj.android.http.RequestParams param = new RequestParams();
    	// users/show is queried with both the token and uid; screen_name and profile_image_url
    	// from its reply are stored.
    	param.add("access_token", accesstoken);
    	param.add("uid", uid);
    	HttpHelper.getParams(url, param, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jo = new JSONObject(responseString);
					String nickname = jo.getString("screen_name");
					String userImgUrl = jo.getString("profile_image_url");
					PrefsUtil.put(activity, "KEY_SINA_NICKNAME", nickname);
					PrefsUtil.put(activity, "KEY_SINA_HEAD_IMG_URL", userImgUrl);
				} catch (JSONException e) {
						// Both fields are read before either put, so a missing field clears both
						// keys instead of storing one.
						PrefsUtil.put(activity, "KEY_SINA_NICKNAME", "");
						PrefsUtil.put(activity, "KEY_SINA_HEAD_IMG_URL", "");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// HTTP failures are only logged, so values stored by an earlier login stay in
				// preferences.
				FxLogger.warn("SinaHelper", String.format("SinaAuth onFailure, statusCode=%s,responseString=%s",statusCode,responseString));
			}
		});
	}
	
    public static interface SinaLoginCallback{
    	
    	public void onSuccess(Oauth2AccessToken oauth2AccessToken, String uId);
    	
    	public void onCancel();
    	
    	public void onError(String error);
    }
    
    
    private BaseActivity getBaseActivity() {
        // Yields null for a null activity or one that is not a BaseActivity, which turns off
        // listener registration and removal.
        return (activity != null) && (activity instanceof BaseActivity) ? (BaseActivity)activity : null;
    }

    private Handler getMainHandler(BaseActivity activity) {
        if (activity != null) {
            // Built once on the activity's main looper and reused by later removals.
            if (handler == null) {
                handler = new Handler(activity.getMainLooper());
            }
            return handler;
        }
        return null;
    }
    
    private void removeListener(final IntentListener intentListener) {
        if (getBaseActivity() != null) {
            final Handler handler = this.getMainHandler(this.getBaseActivity());
            if (handler != null && intentListener != null) {
                // Removal is posted, so it runs on a later turn of the main looper rather than
                // inside the current callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeiboHelper.this.getBaseActivity().removeIntentListener(intentListener);
                    }
                });
            }
        }
    }

    public void share(WeiboMultiMessage weiboMessage) {
        // Without the Weibo client a toast is shown and a ShareEvent posted, and nothing is
        // shared.
        if (!WbSdk.isWbInstall(activity)) {
            ToastUtils.makeLongText(activity,activity.getString( R.string.a2t));
            EventBus.getDefault().post(new ShareEvent(3, null));
            return;
        }
        // Created and registered on the first share and reused by later shares.
        if (shareHandler == null) {
            shareHandler = new WbShareHandler(activity);
            shareHandler.registerApp();
        }

        if (getBaseActivity() != null) {
            // Each call adds a new listener and overwrites this field, so an earlier listener
            // stays registered until its own result arrives.
            this.intentListener = new IntentListener() {
                @Override
                public void onNewIntent(Intent data) {
                	// Captured because this inside the WbShareCallback below would mean the
                	// callback, not the listener.
                	final IntentListener self = this;
                	shareHandler.doResultIntent(data,new WbShareCallback() {
						
						@Override
						public void onWbShareSuccess() {
                    		ToastUtils.makeText(activity, R.string.a2s);
                    		EventBus.getDefault().post(new ShareEvent(0, 5, null));
                            // This removes the listener that received this result, even if
                            // share was called again before this result arrived.
                            removeListener(self);
						}
						
						@Override
						public void onWbShareFail() {
                            ToastUtils.makeText(activity, R.string.a2r);
                            EventBus.getDefault().post(new ShareEvent(1));
                            removeListener(self);
						}
						
						@Override
						public void onWbShareCancel() {
                            ToastUtils.makeText(activity, R.string.a2p);
                            EventBus.getDefault().post(new ShareEvent(2));
                            removeListener(self);
						}
					});
                }
            };
            // Registered before shareMessage, so the listener is in place when the result intent
            // arrives.
            getBaseActivity().addIntentListener(this.intentListener);
        }
        // If the activity is not a BaseActivity the message is still sent, but no listener handles
        // the result, so no toast or ShareEvent follows.
        shareHandler.shareMessage(weiboMessage, false);
    }

}
