/*
 * Queries the like status of one audio. It sends userid, token and audio_id as a query string
 * appended to a URL read from ConfigManager, and passes the caller's callback to requestGet.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class SongStatusProtocol extends BaseSongProtocol {

    public SongStatusProtocol(Context context) {
        super(context, true, false);
    }

    public void loadStatus(String audioId, HttpProtocol.ResponseCallback callback) {
        initRequestParams(false);
        requestParams.put("audio_id", audioId);

        setNeedBaseUrl(false);
        setUseStatusForParse(true);

        String baseUrl = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoAudioLikeList);
        baseUrl += "?" + requestParams.toString();

        super.requestGet(false, baseUrl, null, callback);
    }

}
