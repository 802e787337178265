/*
 * A process-wide registry that maps each MessageCallback, keyed by the decimal string of its hash
 * code, to a CallbackMessageHandler on a given looper. MessageHandlerHolder registers, looks up
 * and unregisters through it, and the Hashtable synchronizes each single call.
 */
package com.zaltatro.college.kugouim.handler;

import android.os.Looper;

import java.util.Hashtable;

public class HandlerRegistry {
    Hashtable<String, CallbackMessageHandler> handlers = new Hashtable<String, CallbackMessageHandler>();
    private static volatile HandlerRegistry instance;

    private HandlerRegistry() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static HandlerRegistry getInstance() {
        if (instance == null) {
            synchronized (HandlerRegistry.class) {
                if (instance == null) {
                    instance = new HandlerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册一个handler
     *
     * @param looper   looper
     * @param callback MessageCallback
     */
    public void register(Looper looper, MessageCallback callback) {
        if(looper==null || callback==null) {
            return;
        }

        CallbackMessageHandler handler = new CallbackMessageHandler(looper, callback);
        if (handlers == null) {
            handlers = new Hashtable<String, CallbackMessageHandler>();
        }
        // A second callback with the same hash code replaces the earlier entry without quitting
        // its handler.
        handlers.put("" + callback.hashCode(), handler);
    }

    /**
     * 注销一个handler对应的looper
     *
     * @param callback MessageCallback
     */
    public void unregister(MessageCallback callback) {
        // Quits the handler, and so its looper unless that is the main one, before removing the
        // entry. The callback must be non-null here, unlike in register and getHandler.
        if (handlers != null) {
            CallbackMessageHandler handler =
                    handlers.get("" + callback.hashCode());
            if (handler != null) {
                handler.quit();
            }
            handlers.remove("" + callback.hashCode());
        }
    }

    /**
     * 获取绑定某个线程的handler
     */
    public CallbackMessageHandler getHandler(MessageCallback callback) {
        CallbackMessageHandler handler = null;
        if (callback != null && handlers != null) {
            handler = handlers.get("" + callback.hashCode());
        }
        return handler;
    }
}
