/*
 * Each report call builds one JSON object, turns the event's data into JSON through Gson and nests
 * it as a value, then hands the line to append, which writes it at the end of the file. Any
 * failure in building or writing drops the event, and its stack trace is printed only in debug
 * mode.
 */
package com.zaltatro.fx.ums.report;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.fx.ums.UmsAgent;
import com.zaltatro.fx.ums.UmsConfig;
import com.zaltatro.fx.ums.util.CommonUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records statistics events for the next upload: one JSON line per event (event id, time, channel
 * and the event's data) appended to "ums_events.log" in the app's files folder. Nothing is
 * recorded before UmsAgent.init.
 */
public class UmsReporter {

    static final String FILE_NAME = "ums_events.log";

    private static final Gson GSON = new Gson();

    public static Context getReportContext() {
        return UmsAgent.getContext();
    }

    public static void report(String eventId, Object data) {
        Context context = getReportContext();
        if (context == null || eventId == null) {
            return;
        }
        try {
            JSONObject line = new JSONObject();
            line.put("event", eventId);
            line.put("time", System.currentTimeMillis());
            line.put("channel", UmsAgent.getChannel());
            if (data != null) {
                // Gson's text is parsed back so the data nests as an object, array or plain value
                // rather than as a quoted string.
                line.put("data", new JSONTokener(GSON.toJson(data)).nextValue());
            }
            append(new File(context.getFilesDir(), FILE_NAME), line.toString() + "\n");
            CommonUtil.logDebug("UmsReporter", line.toString());
        } catch (Exception e) {
            if (UmsConfig.debug) {
                e.printStackTrace();
            }
        }
    }

    public static void reportEvent(String eventId, Object data) {
        report(eventId, data);
    }

    /**
     * Synchronized so lines from concurrent reports do not interleave. The stream is closed even
     * when the write fails.
     */
    private static synchronized void append(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
