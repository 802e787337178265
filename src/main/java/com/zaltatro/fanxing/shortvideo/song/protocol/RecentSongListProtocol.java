/*
 * Builds a GET for a paged list. It appends userid, token and offset as a query string to a URL
 * taken from ConfigManager under shortvideoVideoCommentMeList, then passes it to requestGet.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class RecentSongListProtocol extends BaseSongProtocol {

	public RecentSongListProtocol(Context context) {
		super(context, true, false);
	}

	public void loadRecent(int offset, HttpProtocol.ResponseCallback callback) {
		initRequestParams(false);
		requestParams.put("offset", offset);
		setNeedBaseUrl(false);
		setUseStatusForParse(true);
		String baseUrl = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoVideoCommentMeList);
		baseUrl += "?" + requestParams.toString();
		super.requestGet(false, baseUrl, null, callback);
	}

}
