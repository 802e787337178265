/*
 * Static entry points that fetch the shared native core using the application from SdkFacade and
 * forward an object to it. signAndRecordTimestamp computes a signature and a timestamp for the
 * same input under a class lock. It stores the timestamp in a thread-local, so getLastTimestamp
 * returns what the same thread last recorded.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.shortvideo.common.base.SdkFacade;

@SuppressWarnings("Duplicates")
public class SignHelper {
    /**
     * Holds the last timestamp for each thread. It is null on a thread that never called
     * signAndRecordTimestamp.
     */
    private static final ThreadLocal<String> timestampHolder = new ThreadLocal<>();

    public static String sign(Object obj) throws Exception{
        return NativePlayerCore.getInstance(SdkFacade.getApplication()).getString(obj);
    }

    public static String signAndRecordTimestamp(Object obj) throws Exception {
        // The class lock keeps the signature and timestamp calls paired, so another thread's calls
        // cannot run between them.
        synchronized (SignHelper.class){
            final String result = NativePlayerCore.getInstance(SdkFacade.getApplication()).getSignature(
                    obj);
            final String timestamp = NativePlayerCore.getInstance(
                    SdkFacade.getApplication()).getTimestamp(
                    obj);
            timestampHolder.set(timestamp);
            return result;
        }
    }

    public static String signParams(Object obj) throws Exception {
        return NativePlayerCore.getInstance(SdkFacade.getApplication()).signMapParams(
                obj);
    }

    /**
     * The argument is ignored. The result depends only on the calling thread's earlier
     * signAndRecordTimestamp call.
     */
    public static String getLastTimestamp(Object obj) throws Exception{
        return timestampHolder.get();
    }
}
