/*
 * Submits an application carrying a real name, ID card number, card image and audio id. On the
 * shared background executor it builds a JSON body from the non-empty fields. It then adds app,
 * version, session and device values to the query string. Last, it posts the body with a response
 * handler that parses without the status field.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为音乐达人
 */

public class MusicMasterProtocol extends HttpProtocol {

	public MusicMasterProtocol(Context context) {
		super(context);
	}


	@Override
	protected FxConfigKey getConfigKey() {
		return null;
	}

	public void submitMasterInfo(final String realName, final String cardNumber, final String cardImg, final String audioId, final ResponseCallback callback) {
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jobj = new JSONObject();
				HttpEntity entity = null;
				try {
					// Each field is added only when non-empty, so blank inputs are left out of the
					// body rather than sent empty.
					if (!StringValidate.isEmpty(cardNumber)) {
						jobj.put("people_card", cardNumber);
					}

					if (!StringValidate.isEmpty(cardImg)) {
						jobj.put("people_card_front_img", cardImg);
					}

					if (!StringValidate.isEmpty(audioId)) {
						jobj.put("audio_id", audioId);
					}

					if (!StringValidate.isEmpty(realName)) {
						jobj.put("true_name", realName);
					}

					String str = jobj.toString();
					// The body is sent as UTF-8 text.
					entity = new StringEntity(str, "UTF-8");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {

				}
				RequestParams params = new RequestParams();
				params.put("appid", 2899);
				params.put("version", SdkFacade.getVersionCode());
				// The user id and token are read from UserSession when the task runs, not when
				// submitMasterInfo is called.
				params.put("userid", UserSession.getUserId());
				params.put("token", UserSession.getToken());
				params.put("mid", getDeviceId());

				String url = "https://app-api.example/v1/user/music/master";
				url += "?" + params.toString();

				// The protocol instance itself is passed to the handler, which parses the response
				// and reports to the callback.
				ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, callback, MusicMasterProtocol.this);
				responseHandler.setUseStatusForParse(false);
				HttpHelper.postEntityDefault(mContext, url, entity, responseHandler);
			}
		});
	}
}
