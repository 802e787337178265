/*
 * Loads the details of one audio. audio_id, audio_source and looker are added to the shared
 * jsonParams, which still holds the identity keys set at construction, and passed to requestGet
 * with no URL.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class SongDetailProtocol extends BaseSongProtocol {

	public SongDetailProtocol(Context context) {
		super(context, true, false);
	}

	public void loadDetail(String audioId, int app_source, HttpProtocol.ResponseCallback callback) {
		try {
			jsonParams.put("audio_id", audioId);
			jsonParams.put("audio_source", app_source);
			// looker is read from the session on each call, while userid in jsonParams keeps the
			// value from construction.
			jsonParams.put("looker", UserSession.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setUseStatusForParse(true);
		super.requestGet(false, null, jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoAudioInfo;
	}

}
