/*
 * Loads a page of music for one tag. page, tag_id and looker go into the shared jsonParams,
 * replacing any values from an earlier call on the same instance. The request uses the endpoint
 * from getConfigKey, and requestGet gets the inverse of refresh as its first argument.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;

public class SongTagListProtocol extends BaseSongProtocol {

	public SongTagListProtocol(Context context) {
		super(context, true, false);
	}

	public void loadTagPage(boolean refresh, int pageNum,int tag_id, final HttpProtocol.ResponseCallback callback) {
		try {
			jsonParams.put("page", pageNum);
			jsonParams.put("tag_id", tag_id);
			jsonParams.put("looker", UserSession.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUseStatusForParse(true);
		super.requestGet(refresh ? false : true, null, jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoQueryMusicList;
	}

}
