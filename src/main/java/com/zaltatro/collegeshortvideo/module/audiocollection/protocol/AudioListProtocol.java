/*
 * Base for the paged audio list requests. A caller sets the audio id with setAudioId before
 * calling request2. request2 then builds a JSON body of that id and the page number and sends it
 * through HttpProtocol.request to the URL the subclass gives, passing the caller's callback on.
 * Subclasses supply the URL and may replace the null config key.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AudioListProtocol extends HttpProtocol implements PagedProtocolRequest {
    private String audio_id;

    public AudioListProtocol(Context context) {
        super(context);
    }

    protected abstract String getUrl();

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    public void setAudioId(String audio_id) {
        this.audio_id = audio_id;
    }

    @Override
    public void request2(boolean fromCache, int page, int pageSize, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("audio_id", audio_id);
            json.put("page", page);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }
        super.request(getUrl(), json, callback);
    }
}
