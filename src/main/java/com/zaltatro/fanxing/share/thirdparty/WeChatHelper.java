/*
 * Registers the app with the WeChat API on construction and sends share and OAuth login requests
 * to the WeChat client. Sharing picks scene 0 for shareToSession or 1 for shareToTimeline, stores
 * the scene in WXEntryActivity, tags the request with a transaction string built from the media
 * type and the current time, and sends it. When the installed client does not support the API,
 * sharing shows a toast and posts a ShareEvent, and login reports an error through ThirdPartyAuth;
 * no request is sent in either case.
 */
package com.zaltatro.fanxing.share.thirdparty;

import android.app.Activity;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.wxapi.WXEntryActivity;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 微信分享，授权类
 */
public class WeChatHelper {

	private Activity activity;
	private IWXAPI api;

	public WeChatHelper(Activity activity, boolean isFromShare) {
		super();
		this.activity = activity;
		String app_id = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(activity, app_id, false);
		api.registerApp(app_id);
	}
	
	public void shareToSession(WXMediaMessage msg){
		sendMessage(0, msg);
	}

    public void shareToTimeline(WXMediaMessage msg){
    	sendMessage(1, msg);
	}

	private void sendMessage(int scene, WXMediaMessage msg) {
		if (!api.isWXAppSupportAPI()) {
			ToastUtils.makeLongText(activity, activity.getString(R.string.a2u));
			EventBus.getDefault().post(
					new ShareEvent(3, activity
							.getString(R.string.a2u)));
			return;
		}
		// The scene is stored before the request goes out, so it is already set when WeChat
		// replies.
		WXEntryActivity.setShareScene(scene);
		final String transaction = buildTransaction(msg);
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		request.scene = scene;
		request.transaction = transaction;
		request.message = msg;
		api.sendReq(request);
	}
	
	/**
	 * 获取不同mediaObject对应的transaction，用来划分微信回调用途
	 */
	private String buildTransaction(WXMediaMessage msg){
	      String buffer = null;
	      if ((msg != null) && (msg.mediaObject != null)) {
	          // Types 1 to 8 map to labels; any other type, or a null message or mediaObject,
	          // leaves buffer null.
	          switch (msg.mediaObject.type()) {
	              case 3:
	            	  buffer = "music";
	                  break;
	              case 4:
	            	  buffer = "video";
	                  break;
	              case 5:
	            	  buffer = "webpage";
	                  break;
	              case 1:
	            	  buffer = "text";
	                  break;
	              case 2:
	            	  buffer = "img";
	            	  break;
	              case 7:
	            	  buffer = "appdata";
	            	  break;
	              case 8:
	            	  buffer = "emoji";
	            	  break;
	              case 6:
	            	  buffer = "file";
	            	  break;
	          }
	      }
	      // For example a webpage object at millisecond time 12345 gives "webpage12345", while an
	      // unmatched type gives just "12345".
	      return buffer == null ? String.valueOf(System.currentTimeMillis()) : buffer + System.currentTimeMillis();
	}
	
	
	/**
	 * 微信授权登录
	 */
	public void loginWeChat(){
			if (!api.isWXAppSupportAPI()) {
				ThirdPartyAuth.notifyError(36, activity.getString(R.string.a8s));
			}else{
				// The state joins the millisecond time, a colon and the UUID with its dashes
				// removed, giving a value unique to this request.
				final String wxRequestState = System.currentTimeMillis() + ":"
						+ UUID.randomUUID().toString().replaceAll("-", "");
				SendAuth.Req request = new SendAuth.Req();
				request.scope = "snsapi_userinfo";
				request.state = wxRequestState;
				// Stored before sendReq, so the reply's state can be checked against it.
				WXEntryActivity.setLoginState(wxRequestState);
				api.sendReq(request);
			}
	}
	
	/**
	 * 是否已安装微信
	 * @return true安装
	 */
	public boolean isInstalled(){
		return api.isWXAppInstalled();
	}

}
