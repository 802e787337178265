/*
 * Loads one page of the recommended audio list. page goes into the shared jsonParams, so on a
 * reused instance each call replaces the previous page number. requestGet gets the inverse of
 * refresh as its first argument.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;

public class SongPageProtocol extends BaseSongProtocol {

	public SongPageProtocol(Context context) {
		super(context, true, false);
	}

	public void loadPage(boolean refresh, int pageNum, final HttpProtocol.ResponseCallback callback) {
		try {
			jsonParams.put("page", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUseStatusForParse(true);
		super.requestGet(refresh ? false : true, null, jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoAudioRecommentList;
	}

}
