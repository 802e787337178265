/*
 * Requests an audio's URL data. It sends userid, token, audio_id, audio_source and a fixed
 * audio_type of 0 as a query string on a URL read from ConfigManager. Unlike most siblings it does
 * not call setUseStatusForParse.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class SongUrlProtocol extends BaseSongProtocol {

	public SongUrlProtocol(Context context) {
		super(context, true, false);
	}

	public void loadUrl(String audio_id, int audio_source, HttpProtocol.ResponseCallback callback) {

		initRequestParams(false);
		requestParams.put("audio_id", audio_id);
		requestParams.put("audio_source", audio_source);
		requestParams.put("audio_type", 0);

		setNeedBaseUrl(false);
		String baseUrl = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoAudioGetLyric);
		baseUrl += "?" + requestParams.toString();

		super.requestGet(false, baseUrl, null, callback);
	}

}
