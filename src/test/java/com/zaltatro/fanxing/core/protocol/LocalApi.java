package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A server of the app's API on this machine, and the downloaded config that points the app's
 * config keys at it. Each request is answered {"code":0,"data":...} with the data given for the
 * first path part its request line holds ("{}" for none).
 */
public class LocalApi {
    private final ServerSocket server;
    private final Thread serving;
    /** The form bodies of the requests, in the order they came. */
    public final List<String> forms = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> previous = new HashMap<String, String>();

    public LocalApi(final Map<String, String> answers) throws IOException {
        server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        serving = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!server.isClosed()) {
                        Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        String request = in.readLine();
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
                        forms.add(new String(body));
                        String data = "{}";
                        for (Map.Entry<String, String> answer : answers.entrySet()) {
                            if (request.contains(answer.getKey())) {
                                data = answer.getValue();
                                break;
                            }
                        }
                        byte[] answer = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                                + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(answer);
                        out.flush();
                        socket.close();
                    }
                } catch (IOException closed) {
                }
            }
        });
        serving.start();
    }

    /**
     * Writes the config as the app downloads it, naming this server for each config key given
     * with its path (e.g. "api.mfanxing.get_ext_user_info" to "/mfanxing/get_ext_user_info").
     * close() gives the keys their values back.
     */
    public void pointConfig(Map<String, String> pathsByKey) throws Exception {
        SdkFacade.setDelegate(new AppDelegate(RuntimeEnvironment.getApplication()));
        final ConfigManager config = ConfigManager.getInstance();
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            public void run() {
                config.ensureLoaded();
            }
        }).get();
        Map<String, String> urls = new HashMap<String, String>();
        for (Map.Entry<String, String> key : pathsByKey.entrySet()) {
            previous.put(key.getKey(), config.getString(new FxConfigKey(key.getKey())));
            urls.put(key.getKey(), url(key.getValue()));
        }
        download(urls);
    }

    private static void download(Map<String, String> values) throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        StringBuilder json = new StringBuilder("{\"lastid\":\"" + (config.getInt(FxConfigKeys.lastId) + 1)
                + "\",\"channelid\":\"" + SdkFacade.getScreenWidth() + "\"");
        for (Map.Entry<String, String> value : values.entrySet()) {
            json.append(",\"").append(value.getKey()).append("\":\"").append(value.getValue()).append('"');
        }
        FileOutputStream out = new FileOutputStream(config.getConfigFile());
        out.write(json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        config.refreshCache();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    public void close() throws Exception {
        server.close();
        serving.join(1000);
        if (!previous.isEmpty()) {
            download(previous);
            ConfigManager.getInstance().getConfigFile().delete();
        }
    }
}
