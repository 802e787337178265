package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

/**
 * Requests the details of one video on a background executor. It posts to a URL read from
 * configuration and hands the result to the callback through ProtocolResponseHandler.
 */
public class VideoDetailProtocol extends HttpProtocol {

	public VideoDetailProtocol(Context context) {
		super(context);
	}

	public void requestVideoDetail(final String video_id, final ResponseCallback callback) {
		sCacheExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Besides the video id, the parameters carry the app id, app version, user id,
				// token and device id.
				RequestParams params = new RequestParams();
				params.put("appid", 2899);
				params.put("version", SdkFacade.getVersionCode());
				params.put("userid", UserSession.getUserId());
				params.put("token", UserSession.getToken());
				params.put("mid", getDeviceId());
				params.put("video_id", video_id);
				// The URL is the configured address plus '?' and the encoded parameters; the same
				// params object is also passed to postContextParams below.
				String url = ConfigManager.getInstance().getString(getConfigKey()) + "?" + params.toString();
				// URL拼接的是参数, 不要设置BaseUrl
				setNeedBaseUrl(false);
				ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, url, callback, VideoDetailProtocol.this);
				handler.setUseStatusForParse(true);
				HttpHelper.postContextParams(mContext, url, params, handler);
			}
		});
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoMusicLeagueV3Add;
	}

	@Override
	public int requestMethod() {
		return 4;
	}

}
