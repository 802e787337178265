/*
 * Loads the tagged audio list. It puts the current user id as looker into the shared jsonParams
 * and requests with no URL. A refresh call passes false as requestGet's first argument and a
 * normal call passes true.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class SongListProtocol extends BaseSongProtocol {

	public SongListProtocol(Context context) {
		super(context, true, false);
	}

	public void loadSongs(boolean refresh, final HttpProtocol.ResponseCallback callback) {
		try {
			jsonParams.put("looker", UserSession.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setUseStatusForParse(true);
		super.requestGet(refresh ? false : true, null, jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoAudioAllTag;
	}

}
