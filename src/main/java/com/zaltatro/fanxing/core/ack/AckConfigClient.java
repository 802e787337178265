/*
 * Sends this network's ack request to one ack server and reads back its config, blocking the
 * calling thread. The request is POSTed as the JSON from AckRequestConfig.toJson() to the server's
 * /v1/ack path. A 200 answer is read whole and handed to AckConfigResponse.parse. Every failure,
 * from bad input through a non-200 status to any exception, gives null, and the connection is
 * closed in every case.
 */
package com.zaltatro.fanxing.core.ack;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.entity.AckConfigResponse;
import com.zaltatro.fanxing.core.ack.entity.AckRequestConfig;
import com.zaltatro.fanxing.core.ack.util.StreamUtils;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks one ack server for the current config. Blocking: runs on the ack worker thread.
 */
public class AckConfigClient {
    private static final String TAG = "AckConfigClient";
    private static final String PATH = "/v1/ack";
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * server is a host ("a.example", "a.example:8080") or a full address. Null when the server
     * cannot be reached or its answer cannot be read.
     */
    public AckConfigResponse fetch(AckRequestConfig requestConfig, String server) {
        if (requestConfig == null || TextUtils.isEmpty(server)) {
            return null;
        }
        String address = server.startsWith("http") ? server : "http://" + server;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address + PATH).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body must be written and closed before getResponseCode(), which is what
            // completes the request and waits for the answer.
            OutputStream out = conn.getOutputStream();
            out.write(requestConfig.toJson().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FxLogger.debug(TAG, "ack server " + server + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            StreamUtils.copy(in, body);
            in.close();
            // parse can itself return null for text that is not a JSON object, so a 200 answer may
            // still give null.
            return AckConfigResponse.parse(body.toString("UTF-8"));
        } catch (Exception e) {
            FxLogger.debug(TAG, "ack server " + server + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
