package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.fanxing.core.protocol.user.ExtUserInfoProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.StandIn;

/**
 * A request of the app's API, built with the common fields and signed, sent to the address
 * the config names (the server stand-in), and its answer handed to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRequestTest {

    @Test
    public void requestIsSignedSentAndAnswered() throws Exception {
        String token = StandIn.get().store().signIn(1002);
        JSONObject sent = new JSONObject().put("kugouId", 1002).put("token", token);

        final List<String> heard = new ArrayList<String>();
        new ExtUserInfoProtocol(RuntimeEnvironment.getApplication()).requestInfo(sent, new HttpProtocol.ResponseCallback() {
            public void onSuccess(String data) { heard.add("ok " + data); }
            public void onFail(Integer errorCode, String errorMessage) { heard.add("fail " + errorCode + " " + errorMessage); }
            public void onNetworkError() { heard.add("network"); }
        });
        for (int i = 0; i < 20 && heard.isEmpty(); i++) {
            ScreenText.settle();
        }
        // the stand-in read the token the request carried: 1002's works are the data's two
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("ok "));
        assertEquals(2, new JSONObject(heard.get(0).substring(3)).getInt("opusCount"));

        // the form that the request posts: the given fields, the common ones and their signature
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String pair : ApiParams.buildRequestParams(sent).toString().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        assertEquals("1002", params.get("kugouId"));
        assertEquals("2899", params.get("appid"));
        assertTrue(params.containsKey("times"));
        String sign = params.remove("sign");
        String appKey = SdkFacade.getAppKey() == null ? "" : SdkFacade.getAppKey();
        StringBuilder signed = new StringBuilder(appKey);
        for (Map.Entry<String, String> e : params.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue());
        }
        signed.append(appKey);
        assertEquals(Md5Util.md5(signed.toString()), sign);
    }
}
