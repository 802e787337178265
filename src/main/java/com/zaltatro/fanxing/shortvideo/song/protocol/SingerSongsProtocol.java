/*
 * Requests one page of a singer's songs. singer_id and page go into a new JSONObject on each call,
 * which is passed to the three-argument requestGet with no URL. getConfigKey supplies the endpoint
 * key.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class SingerSongsProtocol extends HttpProtocol {

	public SingerSongsProtocol(Context context) {
		super(context);
	}

	public void loadSingerSongs(int singer_id, int pageNum, HttpProtocol.ResponseCallback callback) {
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.putOpt("singer_id", singer_id);
			jsonParams.putOpt("page", pageNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.requestGet(null, jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoSingerAudioList;
	}

}
