/*
 * Publishes a finished music entry to the media service and reports the new audio id through
 * PublishCallback. publish copies the upload results and metadata of a MusicEntity into a
 * JSONObject and stores the entity in a field. sendRequest then reads the audio hash from that
 * field for the query string, so publish has to set it first. sendRequest moves the fields into a
 * HashMap and serializes them with buildJson into a UTF-8 body. It adds app id, version, user,
 * token, device id and audio hash as URL parameters and posts on sCacheExecutor. Every callback is
 * posted to the UI handler.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPublisher extends HttpProtocol {

    /**
     * Context handed to HttpHelper when posting.
     */
    private Context context;
    /**
     * Set by publish just before sendRequest; sendRequest reads its audio_hash for the query
     * string.
     */
    private MusicEntity musicEntity;

    public MusicPublisher(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Some wire names differ from the entity fields: arrangement is sent as "arranger" and lyric
     * as "lyricist". A JSONException is only printed, which leaves no request and no callback.
     */
    public void publish(final MusicEntity musicEntity, final PublishCallback callback) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("audio_hash", musicEntity.audio_hash);
            jObj.put("audio_name", musicEntity.audio_name);
            jObj.put("audio_bss_bucket", musicEntity.audio_bss_bucket);
            jObj.put("audio_bss_filename", musicEntity.audio_bss_filename);
            jObj.put("audio_bss_img_bucket", musicEntity.audio_bss_img_bucket);
            jObj.put("audio_bss_img", musicEntity.audio_bss_img);
            jObj.put("audio_filesize", musicEntity.audio_filesize);
            jObj.put("audio_timelength", musicEntity.audio_timelength);
            jObj.put("audio_rate", musicEntity.audio_rate);


            jObj.put("accompany_hash", musicEntity.accompany_hash);
            jObj.put("accompany_bss_filename", musicEntity.accompany_bss_filename);
            jObj.put("accompany_filesize", musicEntity.accompany_filesize);
            jObj.put("accompany_timelength", musicEntity.accompany_timelength);
            jObj.put("accompany_rate", musicEntity.accompany_rate);


            jObj.put("high_hash", musicEntity.high_hash);
            jObj.put("high_bss_filename", musicEntity.high_bss_filename);
            jObj.put("high_filesize", musicEntity.high_filesize);
            jObj.put("high_timelength", musicEntity.high_timelength);

            jObj.put("language", musicEntity.language);
            jObj.put("singer", musicEntity.singer);
            jObj.put("arranger", musicEntity.arrangement);
            jObj.put("lyricist", musicEntity.lyric);
            jObj.put("lyricist_bss_bucket", musicEntity.lyricist_bss_bucket);
            jObj.put("lyricist_bss_filename", musicEntity.lyricist_bss_filename);


            jObj.put("is_open", musicEntity.is_open);
            jObj.put("area_name", musicEntity.area_name);
            jObj.put("topic_id", musicEntity.topic_id);
            jObj.put("topic_title", musicEntity.topic_title);
            jObj.put("start_time", musicEntity.start_time);
            jObj.put("end_time", musicEntity.end_time);

            // The at value is sent when present. Otherwise an empty ArrayList is sent, and
            // buildJson writes it unquoted as [].
            if (musicEntity.at != null) {
                jObj.put("", musicEntity.at);
            } else {
                ArrayList<Object> alist = new ArrayList<>();
                jObj.put("", alist);
            }

            // Stored before sendRequest is called, because sendRequest reads the entity's audio
            // hash from this field.
            this.musicEntity = musicEntity;
            sendRequest(jObj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An offline device gets onNoNetwork and nothing is sent. A null args returns without any
     * callback.
     */
    private void sendRequest(final JSONObject args, final PublishCallback callback) {
        if (!checkNetwork3(callback)) {
            return;
        }
        if (args != null) {
            final PublishResponseHandler responseHandler = new PublishResponseHandler(callback);
            // Copying into a plain map lets buildJson choose quoting by value type. opt keeps each
            // value's own type, for example an Integer for an int field.
            Map map = new HashMap<String, Object>();
            Iterator<String> iterator = args.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                map.put(name, args.opt(name));
            }

            // These identity fields travel in the query string, while the entity data travels in
            // the body; audio_hash appears in both.
            final RequestParams params = new RequestParams();
            params.put("appid", 2899);
            params.put("version", SdkFacade.getVersionCode());
            params.put("userid", UserSession.getUserId());
            params.put("token", UserSession.getToken());
            params.put("mid", getDeviceId());
            params.put("audio_hash", musicEntity.audio_hash);

            // Published beside the user's audio lists (AudioListProtocol).
            String url = "https://media.example/v1/user/audio/publish";
            url += "?";
            // RequestParams.toString joins the pairs as key=value with &, for example
            // appid=2899&version=..., and that string is appended after the question mark.
            url += params.toString();
            final String realUrl = url;

            HttpEntity entity = null;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch branch is not
                // reached in practice.
                entity = new StringEntity(buildJson(map), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final HttpEntity finalEntity = entity;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The post runs on the shared executor thread, not the caller's.
                    HttpHelper.postEntityDefault(context, realUrl, finalEntity, responseHandler);
                }
            };

            sCacheExecutor.execute(runnable);
        }
    }

    /**
     * Returns false when offline. Unlike the check in BucketAuthorizer, onNoNetwork here is always
     * posted to the UI handler.
     */
    private boolean checkNetwork3(final PublishCallback callback) {
        if (!SdkFacade.isNetworkAvailable()) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onNoNetwork();
                    }
                };
                sUiHandler.post(runnable);
            }
            return false;
        }
        return true;
    }

    /**
     * onSuccess receives the "data" field of the reply as the new audio id.
     */
    public interface PublishCallback {
        void onNoNetwork();

        void onError(final int statusCode, String message);

        void onSuccess(String audio_id);
    }

    private static class PublishResponseHandler extends TextHttpResponseHandler {
        private PublishCallback callback;

        public PublishResponseHandler(PublishCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(final int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(statusCode, "");
                    }
                };

                AppHandlers.sUiHandler.post(runnable);
            }
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Only HTTP 200 is inspected. Other codes, and bodies that fail to parse as JSON, end
            // without any callback.
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.optInt("status");
                    if (1 == status) {
                        // With status 1, the "data" field is read as a string even if the server
                        // sends it as a number.
                        final String audio_id = jsonObject.optString("data");
                        if (callback != null) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(audio_id);
                                }
                            };
                            AppHandlers.sUiHandler.post(runnable);
                        }
                    } else {
                        // Any other status reports the server's error_code, which reads as 0 when
                        // absent.
                        final int error_code = jsonObject.optInt("error_code");
                        if (callback != null) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error_code, "");
                                }
                            };
                            AppHandlers.sUiHandler.post(runnable);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a flat JSON object by hand. Integer, Long and ArrayList values are written with their
     * own toString. Every other value goes through JSONObject.quote, so a Boolean true is sent as
     * the string "true" and a Double as a quoted number. For example, a map holding is_open=1 and
     * audio_name=a"b becomes {"is_open":1,"audio_name":"a\"b"}, in the map's iteration order. A
     * null or empty map yields an empty string.
     */
    protected static String buildJson(Map map) {
        String retval = "";
        if (map != null && map.size() != 0) {
            retval += "{";
            Set set = map.entrySet();
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Keys are written without escaping.
                retval += ("\"" + entry.getKey() + "\":");
                if (entry.getValue().getClass() == Integer.class
                        || entry.getValue().getClass() == Long.class
                        || entry.getValue().getClass() == ArrayList.class) {
                    retval += entry.getValue() + ",";
                } else {
                    // quote() escapes quotes and backslashes in the value
                    retval += (JSONObject.quote(String.valueOf(entry.getValue())) + ",");
                }
            }

            // Every entry ends with a comma, so the last comma in the string is the trailing one,
            // and cutting there drops only that comma.
            retval = retval.substring(0, retval.lastIndexOf(","));
            retval += "}";
            return retval;
        } else {
            return retval;
        }
    }
}
