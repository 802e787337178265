/*
 * A static logging front end over android.util.Log, switched by two flags. debugOn gates debug
 * output and the file log, and logOn gates info, warn and error. setDebug sets both flags together
 * and copies the value into five public boolean fields. f and writeLogFile append each message as
 * a line to log.txt in a directory under external storage, and the shared timestamp is refreshed
 * before every line.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {

    /**
     * Read through isDebug(); it gates debug(msg), the debug half of debug(tag, msg) and all file
     * writing, and is changed only by setDebug.
     */
    private static boolean debugOn = true;

    /**
     * Gates info, warn and error; debug(tag, msg) needs both flags, while debug(msg) checks only
     * debugOn.
     */
    private static boolean logOn = true;

    /**
     * These public copies take debugOn's value at class load and are refreshed by setDebug;
     * assigning one directly does not change what isDebug() returns.
     */
    public static boolean debug = debugOn;

    public static boolean DEBUG = debugOn;

    public static boolean isDebug = debugOn;

    public static boolean debugEnabled = debugOn;

    public static boolean sDebug = debugOn;

    /**
     * Null until updateTimestamp runs; writeLogFile calls it before building each line.
     */
    public static String timestamp;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("");

    /**
     * One Date is reused, and updateTimestamp only overwrites its time.
     */
    public static Date now = new Date();

    public static void debug(String msg) {
        if (isDebug()) {
            Log.d("", msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            if (logOn) {
                // String concatenation turns a null msg into the text "null".
                Log.d(tag, "" + msg);
            }
        }
    }

    public static void error(String msg) {
        if (logOn) {
            Log.e("", msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logOn) {
            // A null message is logged as an empty string.
            Log.e(tag, msg == null ? "" : msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logOn) {
            Log.w(tag, msg == null ? "" : msg);
        }
    }

    public static void info(String msg) {
        if (logOn) {
            Log.i("", msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logOn) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (logOn) {
            Log.e(tag, msg);
        }
    }

    public static void debugTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void infoTag(String tag, String msg) {
        info(tag, msg);
    }

    public static void warnTag(String tag, String msg) {
        warn(tag, msg);
    }

    public static void errorTag(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * 调试时打印并写入日志文件
     */
    public static void f(String tag, String msg) {
        // When enabled, the message goes to logcat here and again inside writeLogFile, and then
        // into the file.
        debug(tag, msg);
        writeLogFile(tag, msg);
    }

    public static boolean isDebug() {
        return debugOn;
    }

    public static void setDebug(boolean debug) {
        // logOn follows the same value, so setDebug(false) also silences errors and warnings.
        debugOn = debug;
        logOn = debug;
        DebugLog.debug = debugOn;
        DEBUG = debugOn;
        isDebug = debugOn;
        debugEnabled = debugOn;
        sDebug = debugOn;
    }


    public static void updateTimestamp() {
        now.setTime(System.currentTimeMillis());
        timestamp = dateFormat.format(now);
    }


    //=====================================以下记录日志=================================================
    public static void writeLogFile(String tag, String msg) {

        if (isDebug()) {
            Log.d("", msg);
            File rootFile = Environment.getExternalStorageDirectory();
            File appDir = new File(rootFile.getAbsoluteFile(), "1822");
            if (!appDir.exists()) {
                // mkdir creates only this one level; if it fails, createNewFile below throws
                // IOException, which is caught and printed.
                appDir.mkdir();
            }
            File logFile = new File(appDir.getAbsoluteFile(), "log.txt");
            DebugLog.updateTimestamp();
            FileOutputStream fos = null;
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Append mode adds one entry per call instead of replacing the file.
                fos = new FileOutputStream(logFile, true);
                // Each entry starts with CRLF, so the file begins with a blank line; getBytes uses
                // the platform default charset.
                String contnet = "\r\n" + DebugLog.timestamp + "" + tag + ": " + msg;
                byte[] buffer = contnet.getBytes();
                fos.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This runs even when opening or writing fails, and fos is null if the stream
                // never opened.
                closeQuietly(fos);
            }
        }
    }


    /**
     * Close failures are printed, not rethrown, so this can sit in a finally block without masking
     * an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
