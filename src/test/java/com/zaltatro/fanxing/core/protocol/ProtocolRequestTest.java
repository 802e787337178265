package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.zaltatro.fanxing.core.protocol.user.ExtUserInfoProtocol;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * P2: a request of the app's API, built, signed and sent to the address the config names (here a
 * server on this machine, through the downloaded config), and its answer handed to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolRequestTest {

    @Test
    public void requestIsSignedSentAndAnswered() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final AtomicReference<String> form = new AtomicReference<String>();
        Thread serving = new Thread(new Runnable() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    int length = 0;
                    String line;
                    while ((line = in.readLine()) != null && line.length() > 0) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    char[] body = new char[length];
                    int read = 0;
                    while (read < length) {
                        read += in.read(body, read, length - read);
                    }
                    form.set(new String(body));
                    byte[] answer = "{\"code\":0,\"data\":{\"nickname\":\"小明\"}}".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                            + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(answer);
                    out.flush();
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serving.start();

        // the app's config names the address; the downloaded config points it here
        SdkFacade.setDelegate(new AppDelegate(RuntimeEnvironment.getApplication()));
        final ConfigManager config = ConfigManager.getInstance();
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            public void run() {
                config.ensureLoaded();
            }
        }).get();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/mfanxing/get_ext_user_info";
        FileOutputStream out = new FileOutputStream(config.getConfigFile());
        out.write(("{\"lastid\":\"" + (config.getInt(FxConfigKeys.lastId) + 1) + "\",\"channelid\":\""
                + SdkFacade.getScreenWidth() + "\",\"api.mfanxing.get_ext_user_info\":\"" + url + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        config.refreshCache();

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
        serving.join(1000);
        server.close();

        assertEquals("[ok {\"nickname\":\"小明\"}]", heard.toString());

        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String pair : form.get().split("&")) {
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
