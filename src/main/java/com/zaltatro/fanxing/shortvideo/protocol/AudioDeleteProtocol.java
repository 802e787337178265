package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Deletes an audio for the signed-in user by sending an HTTP DELETE on a background executor. The
 * result is passed to the callback through ProtocolResponseHandler.
 */
public class AudioDeleteProtocol extends HttpProtocol {

	public AudioDeleteProtocol(Context context) {
		super(context);
	}

	public void deleteAudio(final String audioId, final ResponseCallback callback) {
		sCacheExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The endpoint is fixed here rather than read from configuration, and getConfigKey
				// returns null.
				String api = "https://audio.example/v1/audio/delete";
				RequestParams params = new RequestParams();
				params.put("appid", 2899);
				params.put("version", SdkFacade.getVersionCode());
				params.put("userid", UserSession.getUserId());
				params.put("token", UserSession.getToken());
				params.put("mid", getDeviceId());
				params.put("audio_id", audioId);
				// All parameters, including user id, token and device id, travel in the query
				// string.
				api += "?" + params.toString();
				HttpEntity entity = null;
				try {
					// 参数已拼在URL上, body为空
					entity = new StringEntity("", "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, api, callback, AudioDeleteProtocol.this);
				handler.setUseStatusForParse(false);
				HttpHelper.deleteEntity(mContext, api, entity, handler);
			}
		});
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return null;
	}

	@Override
	public int requestMethod() {
		return 8;
	}

}
