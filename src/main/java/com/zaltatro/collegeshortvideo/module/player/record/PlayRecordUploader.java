/*
 * Posts a batch of play records to the URL stored under this protocol's config key. uploadRecords
 * does its work on the inherited cache executor: it reads the URL, appends account and device
 * fields as a query string, encodes the records as a JSON array body and posts it through
 * HttpHelper with a response handler bound to the caller's callback.
 */
package com.zaltatro.collegeshortvideo.module.player.record;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayRecordUploader extends HttpProtocol {
    
    public PlayRecordUploader(Context context) {
        super(context);
    }
    
    public void uploadRecords(final List<PlayItem> records,
            final ResponseCallback callback) {
        
        sCacheExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                String url = ConfigManager.getInstance().getString(
                        getConfigKey());
                RequestParams params = new RequestParams();
                params.put("appid", 2899);
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                
                // Identity fields go in the query string; the body holds only the JSON record
                // array.
                String wholeUrl = url + "?" + params.toString();
                HttpEntity entity = null;
                try {
                    JSONArray array = new JSONArray();

                    // Null records and records without a videoId are skipped. For an item with
                    // videoId "v1", isEnd 1 and playedTime 30, the array gets
                    // {"video_id":"v1","is_end":1,"sec":30}. An empty or fully skipped list gives
                    // the body [].
                    for (PlayItem record : records) {
                        if (record != null && !TextUtils.isEmpty(record.videoId)) {
                            JSONObject obj = new JSONObject();
                            obj.put("video_id", record.videoId);
                            obj.put("is_end", record.isEnd);
                            obj.put("sec", record.playedTime);
                            array.put(obj);
                        }

                    }

                    String body = array.toString();
                    entity = new StringEntity(body, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // callback may be null: PlayItemRecorder.flush passes null.
                ProtocolResponseHandler h = new ProtocolResponseHandler(null, false, wholeUrl,
                        callback, PlayRecordUploader.this);
                h.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, wholeUrl, entity, h);
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoPlayTrace;
    }
    
    @Override
    public int requestMethod() {
        return 4;
    }
    
}
