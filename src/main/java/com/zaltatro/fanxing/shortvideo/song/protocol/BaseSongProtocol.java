/*
 * Base for the song request classes: it keeps two parameter sets that subclasses fill in before
 * they call the inherited HttpProtocol request methods. jsonParams is built once per instance by
 * the constructor and then extended by each load call. requestParams is rebuilt on every
 * initRequestParams call and turned into a query string by subclasses that build their own URL.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BaseSongProtocol extends HttpProtocol {

    /**
     * Lives as long as the instance, so keys a subclass adds stay in place and a later put with
     * the same key replaces the old value.
     */
    protected JSONObject jsonParams;
    protected RequestParams requestParams;
    protected SongProtocolListener listener;
    /**
     * Kept so subclass callbacks can show toasts.
     */
    protected Context context;

    protected void setListener(SongProtocolListener listener) {
        this.listener = listener;
    }

    public BaseSongProtocol(Context context) {
        super(context);
        this.context = context;
        initParams();
    }

    public BaseSongProtocol(Context context, boolean isEnableCacheData, boolean isAsyncResponse) {
        super(context, isEnableCacheData, isAsyncResponse);
        this.context = context;
        initParams();
    }

    /**
     * User id and token are read once, at construction, so a later session change does not reach
     * jsonParams. If any put throws, the keys after it are skipped.
     */
    private void initParams() {
        jsonParams = new JSONObject();
        try {
            jsonParams.put("appid", 2899);
            jsonParams.put("version", SdkFacade.getVersionCode());
            jsonParams.put("userid", UserSession.getUserId());
            jsonParams.put("token", UserSession.getToken());
            jsonParams.put("mid", getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // appid, version and mid are only added when addtional is set; userid and token always
    protected void initRequestParams(boolean addtional) {
        // A new object on every call, so keys from an earlier request never carry over.
        requestParams = new RequestParams();
        if (addtional) {
            requestParams.put("appid", 2899);
            requestParams.put("version", SdkFacade.getVersionCode());
            requestParams.put("mid", getDeviceId());
        }
        requestParams.put("userid", UserSession.getUserId());
        requestParams.put("token", UserSession.getToken());
    }

    /**
     * Of these files, only SystemMsgListProtocol stores one, through setListener.
     */
    public interface SongProtocolListener {
        void onSuccess(SystemMsgEntity listEntity);
        void onFail(Integer errorCode, String errorMessage);
        void onNetworkError();
    }



}
