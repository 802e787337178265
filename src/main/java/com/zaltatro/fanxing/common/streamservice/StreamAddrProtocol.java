/*
 * Fetches the stream addresses of a live room through HttpProtocol, under the config key
 * fxVideoGetMultistreamAddr. request packs channel, roomId and format into JSON params, sends
 * them, and translates each of the three HttpProtocol outcomes into StreamAddrCallback. A success
 * body is parsed into a StreamInfo, a server failure is passed through, and a network error
 * becomes onFail with code -1 and no message.
 */
package com.zaltatro.fanxing.common.streamservice;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the stream addresses of a live room (for a channel type and a stream format) and
 * hands them over as a StreamInfo.
 */
public class StreamAddrProtocol extends HttpProtocol {

    /**
     * Told the outcome; both hooks do nothing unless overridden.
     */
    public static abstract class StreamAddrCallback {
        public void onStreamInfo(StreamInfo info) {
        }

        public void onFail(Integer errorCode, String errorMessage) {
        }
    }

    public StreamAddrProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.fxVideoGetMultistreamAddr;
    }

    /**
     * fromCache is handed on unchanged to HttpProtocol.request; with a null callback the request
     * is still sent and its outcome discarded.
     */
    public void request(boolean fromCache, int channelType, long roomId, int format, final StreamAddrCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", channelType);
            params.put("roomId", roomId);
            params.put("format", format);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(fromCache, null, params, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onStreamInfo(parse(data));
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMessage);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    // Reported as error code -1 with a null message, through the same onFail as
                    // server failures.
                    callback.onFail(-1, null);
                }
            }
        });
    }

    /**
     * The "url" of every entry of the answer's "lines" array, in order.
     */
    static StreamInfo parse(String data) {
        // Never returns null: an unreadable body or a missing lines array gives a StreamInfo with
        // no addresses, whose nextStreamSrc returns an empty string at once.
        List<String> srcs = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray lines = json.optJSONArray("lines");
            if (lines != null) {
                for (int i = 0; i < lines.length(); i++) {
                    // Entries that are not objects are skipped; optString yields an empty string
                    // for a missing url, which the StreamInfo constructor drops.
                    JSONObject line = lines.optJSONObject(i);
                    if (line != null) {
                        srcs.add(line.optString("url"));
                    }
                }
            }
        } catch (JSONException e) {
            // an unreadable answer has no addresses
        }
        return new StreamInfo(srcs);
    }
}
