package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.zaltatro.fanxing.core.protocol.user.ExtUserInfoProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * P2: a request of the app's API, built, signed and sent to the address the config names (here a
 * server on this machine, through the downloaded config), and its answer handed to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolRequestTest {

    @Test
    public void requestIsSignedSentAndAnswered() throws Exception {
        LocalApi api = new LocalApi(Collections.singletonMap("get_ext_user_info", "{\"nickname\":\"小明\"}"));
        // the app's config names the address; the downloaded config points it here
        api.pointConfig(Collections.singletonMap("api.mfanxing.get_ext_user_info", "/mfanxing/get_ext_user_info"));

        final List<String> heard = new ArrayList<String>();
        new ExtUserInfoProtocol(RuntimeEnvironment.getApplication()).requestInfo(new JSONObject("{\"kugouId\":42}"),
                new HttpProtocol.ResponseCallback() {
                    public void onSuccess(String data) { heard.add("ok " + data); }
                    public void onFail(Integer errorCode, String errorMessage) { heard.add("fail " + errorCode + " " + errorMessage); }
                    public void onNetworkError() { heard.add("network"); }
                });
        for (int i = 0; i < 250 && heard.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        api.close();

        assertEquals("[ok {\"nickname\":\"小明\"}]", heard.toString());

        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String pair : api.forms.get(0).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        assertEquals("42", params.get("kugouId"));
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
