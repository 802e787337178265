/*
 * Loads a page of system messages and converts the raw response into a SystemMsgEntity for the
 * SongProtocolListener stored on the instance. offset and msg_id (sent as offset_now) are added to
 * userid and token in the query string. The anonymous callback reads the listener field when the
 * response arrives, so a later loadMessages call with another listener also redirects any response
 * still pending.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgEntity;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class SystemMsgListProtocol extends BaseSongProtocol {

    public SystemMsgListProtocol(Context context) {
        super(context, true, false);
    }

    public void loadMessages(final int offset, final int msg_id, SongProtocolListener listener) {
        // The listener has to be stored before the request is sent, because the callback looks it
        // up through the field.
        setListener(listener);
        initRequestParams(false);
        requestParams.put("offset", offset);
        requestParams.put("offset_now", msg_id);
        setNeedBaseUrl(false);
        String baseUrl = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoSystemMessageList);
        baseUrl += "?" + requestParams.toString();
        super.requestGet(false, baseUrl, null, new HttpProtocol.RawStringCallback() {

            @Override
            public void onSuccess(String jsonString) {
                // An empty response string skips this block, so the listener gets no call at all.
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    // This empty entity is what the listener receives if fromJson throws, because
                    // the exception is only logged.
                    SystemMsgEntity listEntity = new SystemMsgEntity();
                    try {
                        listEntity = gson.fromJson(jsonString, SystemMsgEntity.class);
                    } catch (Exception e) {
                        DebugLog.writeLogFile("devuser", "SystemMsgListProtocol gson.fromJson exception:" + e.getMessage());
                    }
                    if (SystemMsgListProtocol.this.listener != null) {
                        SystemMsgListProtocol.this.listener.onSuccess(listEntity);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (SystemMsgListProtocol.this.listener != null) {
                    SystemMsgListProtocol.this.listener.onNetworkError();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // The real code and message go only to the log file. The listener always receives
                // a fixed generic message.
                DebugLog.writeLogFile("devuser", "SystemMsgListProtocol onFail errorCode:" + errorCode + "|errorMessage:" + errorMessage);
                if (SystemMsgListProtocol.this.listener != null) {
                    SystemMsgListProtocol.this.listener.onFail(errorCode, "服务异常，请稍后重试");
                }
            }

        });
    }

}
