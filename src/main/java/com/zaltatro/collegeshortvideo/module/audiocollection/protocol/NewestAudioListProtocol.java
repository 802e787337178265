/*
 * Points the shared audio list request at the newest list endpoint and hands HttpProtocol the
 * new-list config key. Building the JSON body and sending it come unchanged from
 * AudioListProtocol.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

public class NewestAudioListProtocol extends AudioListProtocol implements PagedProtocolRequest {


    public NewestAudioListProtocol(Context context) {
        super(context);
    }


    @Override
    protected String getUrl() {
        return "https://lookgz.zaltatro.com/v2/follow/audio/list/new";
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoAudioNew;
    }

}
