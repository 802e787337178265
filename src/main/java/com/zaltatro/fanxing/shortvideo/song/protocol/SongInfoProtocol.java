/*
 * Fetches audio info by id and hash. It puts them in a new JSONObject and passes that with a
 * literal full URL to requestGet, after setNeedBaseUrl(false). getConfigKey returns
 * shortvideoAudioGet.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class SongInfoProtocol extends HttpProtocol {

	public SongInfoProtocol(Context context) {
		super(context);
	}

	public void loadInfo(String singer_id, String singer_hash, HttpProtocol.ResponseCallback callback) {
		JSONObject jsonParams = new JSONObject();
		try {
			// putOpt adds nothing for a null id or hash, so that key is then missing.
			jsonParams.putOpt("id", singer_id);
			jsonParams.putOpt("hash", singer_hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setNeedBaseUrl(false);
		super.requestGet("http://acshow.media.example/mfx-shortvideo/audio/get", jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoAudioGet;
	}

}
