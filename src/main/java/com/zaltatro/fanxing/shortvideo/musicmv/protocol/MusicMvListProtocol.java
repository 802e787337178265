/*
 * Sends the GET request for one page of the music MV list, with page and size as JSON parameters.
 * The request goes to the address under config key shortvideoVideoMusicMv.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐 MV 列表：使用人数多的歌曲，分页
 */
public class MusicMvListProtocol extends HttpProtocol {
    public MusicMvListProtocol(Context context) {
        super(context);
    }

    /**
     * refresh is inverted into the cache flag, as in the other list protocols. page starts at 1.
     */
    public void requestMusicMvList(boolean refresh, int page, int pageSize, ResponseCallback callback) {
        // The keys are fixed and the values are ints, so put should not fail here; a JSONException
        // would only be printed, and the request would still be sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet(!refresh, null, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoMusicMv;
    }
}
