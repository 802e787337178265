/*
 * Points the shared audio list request at the hot list endpoint and hands HttpProtocol the hot
 * config key. Building the JSON body and sending it come unchanged from AudioListProtocol.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

public class HotAudioListProtocol extends AudioListProtocol implements PagedProtocolRequest {

    public HotAudioListProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoAudioHot;
    }

    @Override
    protected String getUrl() {
        return "https://lookgz.zaltatro.com/v2/follow/audio/list/hot";
    }

}
