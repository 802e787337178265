package com.zaltatro.college.kugouim.global;

import android.text.TextUtils;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.http.HttpEntity;
import com.zaltatro.college.kugouim.socket.ImSocketClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The IM server's HTTP calls (on the host of the chat socket, signed like the socket's URL):
 * pulling the messages that came while offline, and sending a message. Calls block; run them off
 * the main thread. A failed call gives an HttpEntity with a null content.
 */
public class ChatApi {

    static final String BASE_URL = "https://online.chat-service.example/mobile";

    private static final int TIMEOUT = 15000;

    /**
     * A chat message (type 0) of the given direction (1 received, 2 sent) from uid to tuid.
     */
    public static IMSimpleMessage buildMessage(int direct, long uid, long tuid, String message, long time) {
        IMSimpleMessage im = new IMSimpleMessage();
        im.setType(0);
        im.setDirect(direct);
        im.setUid(uid);
        im.setTuid(tuid);
        im.setMessage(message);
        im.setTime(time);
        im.setMsgType(0);
        im.setMsgId(uid + "_" + tuid + "_" + time);
        return im;
    }

    public static HttpEntity pullMessages() {
        return request("GET", BASE_URL + "/offline", null);
    }

    /**
     * Sends the message; the server answers with its id for it.
     */
    public static HttpEntity sendMessage(IMSimpleMessage message) {
        String body = "tuid=" + message.getTuid() + "&msgtype=" + message.getMsgType()
                + "&message=" + com.zaltatro.college.kugouim.util.UrlUtil.urlEncode(message.getMessage())
                + "&msgid=" + message.getMsgId();
        return request("POST", BASE_URL + "/send", body);
    }

    private static HttpEntity request(String method, String url, String body) {
        HttpEntity entity = new HttpEntity();
        String query = ImSocketClient.getInstance().signedQuery();
        if (TextUtils.isEmpty(query)) {
            entity.setCode(-1);
            entity.setMsg("not configured");
            return entity;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            entity.setCode(code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                in.close();
                entity.setContent(bytes.toString("UTF-8"));
            }
        } catch (Exception e) {
            entity.setCode(-1);
            entity.setMsg(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return entity;
    }
}
