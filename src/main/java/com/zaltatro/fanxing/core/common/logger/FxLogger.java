/*
 * Static logging front end over android.util.Log. Verbose, debug and info calls print only when
 * DebugLog.debug is set. Warn and error calls print whatever that flag says, because
 * logWithThrowable and logWithArgs let any level at WARN or above through. The *Format methods run
 * String.format only when arguments are given, and they tag the line with the calling class,
 * method and line number taken from callerTag. Each path ends in one Log.println call, which adds
 * either the throwable's stack trace or the argument array to the message.
 */
package com.zaltatro.fanxing.core.common.logger;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.Arrays;
import java.util.Locale;

public class FxLogger {

    /**
     * Short forms, as android.util.Log names them.
     */
    public static void d(String tag, String log) {
        debug(tag, log);
    }

    public static void i(String tag, String log) {
        info(tag, log);
    }

    /**
     * Logs at ERROR under the fixed tag "FxLogger", so it prints whether or not debug logging is
     * on.
     */
    public static void e(String log, Throwable tr) {
        error("FxLogger", log, tr);
    }

    /**
     * Prints when debug logging is on or the level is WARN or higher; the suffix is always added,
     * so a null throwable still leaves ",Throwable=" on the message.
     */
    public static void logWithThrowable(int level, String tag, String log, Throwable tr) {
        if (DebugLog.debug || level >= Log.WARN) {
            Log.println(level, tag, log + ",Throwable=" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Arrays.toString renders each argument with its toString, so the arguments 1 and "a" give
     * ",args=[1, a]"; a null array prints as "null".
     */
    public static void logWithArgs(int level, String tag, String log, Object... args) {
        if (DebugLog.debug || level >= Log.WARN) {
            Log.println(level, tag, log + ",args=" + Arrays.toString(args));
        }
    }

    public static void verbose(String tag, String log, Throwable tr) {
        if (DebugLog.debug) {
            logWithThrowable(Log.VERBOSE, tag, log, tr);
        }
    }

    public static void verbose(String tag, String log) {
        if (DebugLog.debug) {
            verbose(tag, log, (Throwable) null);
        }
    }

    public static void debug(String tag, String log, Throwable tr) {
        if (DebugLog.debug) {
            logWithThrowable(Log.DEBUG, tag, log, tr);
        }
    }

    public static void debugWithArgs(String tag, String log, Object... args) {
        if (DebugLog.debug) {
            logWithArgs(Log.DEBUG, tag, log, args);
        }
    }

    public static void debug(String tag, String log) {
        if (DebugLog.debug) {
            debug(tag, log, (Throwable) null);
        }
    }

    /**
     * With null or no arguments the format string is logged as is, so a literal "%" in it is not
     * parsed; with arguments, String.format uses the default locale.
     */
    public static void debugFormat(String format, Object... args) {
        if (DebugLog.debug) {
            String msg = (args != null && args.length > 0) ? String.format(format, args) : format;
            debug(callerTag(), msg);
        }
    }

    public static void info(String tag, String log, Throwable tr) {
        if (DebugLog.debug) {
            logWithThrowable(Log.INFO, tag, log, tr);
        }
    }

    public static void info(String tag, String log) {
        if (DebugLog.debug) {
            info(tag, log, (Throwable) null);
        }
    }

    public static void warn(String tag, String log, Throwable tr) {
        logWithThrowable(Log.WARN, tag, log, tr);
    }

    public static void warn(String tag, String log) {
        warn(tag, log, (Throwable) null);
    }

    /**
     * Prints even with debug logging off, because warn has no DebugLog gate.
     */
    public static void warnFormat(String format, Object... args) {
        String msg = (args != null && args.length > 0) ? String.format(format, args) : format;
        warn(callerTag(), msg);
    }

    public static void error(String tag, String log, Throwable tr) {
        logWithThrowable(android.util.Log.ERROR, tag, log, tr);
    }

    public static void errorWithArgs(String tag, String log, Object... args) {
        logWithArgs(Log.ERROR, tag, log, args);
    }

    /**
     * A null or empty message is dropped here, while the overload that takes a throwable prints it
     * anyway.
     */
    public static void error(String tag, String log) {
        if (!TextUtils.isEmpty(log)) {
            error(tag, log, (Throwable) null);
        }
    }

    /**
     * The throwable comes before the varargs, so it is never taken as a format argument.
     */
    public static void errorFormat(String format, Throwable tr, Object... args) {
        String msg = (args != null && args.length > 0) ? String.format(format, args) : format;
        error(callerTag(), msg, tr);
    }

    private static String callerTag() {
        // Index 4 assumes the frame depth of a direct call from user code into one of the *Format
        // methods; calling callerTag through another path or an added wrapper tags the line with a
        // different frame.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        String fmt = "%s.%s(L:%d)";
        String clazzName = stackTraceElement.getClassName();
        // lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name; "a.b.Foo$1"
        // becomes "Foo$1", and the tag reads like "Foo$1.run(L:42)".
        clazzName = clazzName.substring(clazzName.lastIndexOf(".") + 1);
        return String.format(Locale.getDefault(), fmt,
                clazzName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
    }

}
