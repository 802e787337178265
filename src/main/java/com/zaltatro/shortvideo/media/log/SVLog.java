/*
 * A static logging facade that forwards each call to one registered ILog. Until registerLogger
 * supplies a logger, every call is dropped without output.
 */
package com.zaltatro.shortvideo.media.log;

/**
 * LOG调试工具
 *
 */
public class SVLog {

    /**
     * This single static field is shared by the whole process, so registering a logger affects
     * every caller.
     */
    private static ILog mLogger = null;

    public static boolean isDebug = true;
    /**
     * The argument is cast to ILog, so passing any other type throws ClassCastException, and
     * passing null turns logging off again.
     */
    public static void registerLogger(Object mlogger){
    	mLogger =  (ILog)mlogger;
    }

    /**
     * error log
     * @param TAG
     * @param msg
     */
    public static void e(final String TAG, final String msg){
        if(mLogger != null){
            mLogger.e(TAG,msg);
        }
    }

    /**
     * debug log
     * @param TAG
     * @param msg
     */
    public static void d(final String TAG, final String msg){
        if(mLogger != null){
            mLogger.d(TAG,msg);
        }
    }
    
    /**
     * info log
     * @param TAG
     * @param msg
     */
    public static void i(final String TAG, final String msg){
        if(mLogger != null){
            mLogger.i(TAG,msg);
        }
    }

    public static void w(final String TAG, final String msg){
        if(mLogger != null){
            mLogger.w(TAG,msg);
        }
    }

    public static void v(final String TAG, final String msg){
        if(mLogger != null){
            mLogger.v(TAG,msg);
        }
    }
}
