/*
 * Removes an audio from the collection with a POST whose parameters are in the URL query string.
 * It mirrors SongCollectProtocol, but uses a different endpoint, sends false in the SongSelection
 * event and shows its own toast texts. The outcome goes only to cancelCallback, not to the caller.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.model.SongSelection;
import com.zaltatro.shortvideo.common.util.DebugLog;

import de.greenrobot.event.EventBus;

public class SongUncollectProtocol extends BaseSongProtocol {
    private String audioId;
    private int audioSource;

    public SongUncollectProtocol(Context context) {
        super(context, true, false);
    }

    /**
     * The fields are set before sending because cancelCallback reads them when the response
     * arrives. An overlapping second call would make the first response report the second call's
     * audio.
     */
    public void uncollect(String audioId, int audioSource) {
        this.audioId = audioId;
        this.audioSource = audioSource;
        // true adds appid, version and mid to the base userid and token.
        initRequestParams(true);
        requestParams.put("audio_id", audioId);
        requestParams.put("audio_source", audioSource);
        setUseStatusForParse(true);
        setNeedBaseUrl(false);
        String baseUrl = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoAudioUnlike);
        baseUrl += "?" + requestParams.toString();
        super.requestPost(false, baseUrl, null, cancelCallback);
    }

    private EmptyResultCallback cancelCallback = new HttpProtocol.EmptyResultCallback() {

        @Override
        public void onNetworkError() {
            ToastUtils.makeText(context, "网络好像有问题");
        }

        @Override
        public void onNoData() {
            // The success path: it posts SongSelection with false so subscribers drop the
            // collected state, then shows a toast.
            EventBus.getDefault().post(new SongSelection(audioId, audioSource, false));
            ToastUtils.makeToast(context, "取消收藏成功", 0).show();
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            ToastUtils.makeText(context, "取消收藏失败，请重试");
            if (DebugLog.debug) {
                DebugLog.debugTag("devuser", "errorCode:" + errorCode + "|message:" + errorMessage);
            }
        }

    };

}
