/*
 * A base for classes that process Android messages on a looper. bindLooper or startWithNewThread
 * registers a private callback with HandlerRegistry, and each send or post method looks the
 * handler up again in the registry. Delivered messages travel from CallbackMessageHandler through
 * that callback to the overridable handleMessage. Before binding, or after release, every send,
 * post and remove does nothing and obtainMessage returns null, while the started flag keeps
 * binding to a single time until release clears it.
 */
package com.zaltatro.college.kugouim.handler;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 消息处理基类
 */
public class MessageHandlerHolder {
    boolean started = false;
    /**
     * A strong reference that keeps the callback alive, since the handler holds it only weakly; it
     * is also the registry key.
     */
    private MessageCallback callback;

    /**
     * 绑定一个looper到这个handler
     */
    public void bindLooper(Looper looper) {
        if (!started) {
            //internal handle message
            callback = new MessageCallback() {
                @Override
                public void handle(Message message) {
                    handleMessage(message);
                }
            };
            HandlerRegistry.getInstance().register(looper, callback);
            started = true;
        }
    }

    /**
     * 使用自己托管的线程
     */
    public void startWithNewThread() {
        if (!started) {
            // Names the thread after the runtime subclass. start must come before getLooper, which
            // waits for the thread's looper.
            HandlerThread ht = new HandlerThread(getClass().getName());
            ht.start();
            bindLooper(ht.getLooper());
            started = true;
        }
    }

    /**
     * 子类需要实现这个方法来处理消息
     */
    protected void handleMessage(Message message) {

    }

    /**
     * 刷新 如果handler已经初始化 返回true else false
     *
     * @return boolean
     */
    private boolean refresh() {
        if (callback == null) {
            return false;
        }
        CallbackMessageHandler handler = HandlerRegistry.getInstance().getHandler(callback);
        if (handler == null) {
            return false;
        }
        return true;
    }

    /**
     * 获取一个message
     */
    protected Message obtainMessage(int what) {
        if (refresh()) {
            return HandlerRegistry.getInstance().getHandler(callback).obtainMessage(what);
        }
        return null;
    }

    /**
     * 发送一个message到消息队列中,并在指定时间后处理这个消息
     */
    protected void sendMessageDelayed(Message message, long delayMillis) {
        if (refresh()) {
            CallbackMessageHandler handler = HandlerRegistry.getInstance().getHandler(callback);
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * 发送一个空的message到消息队列中
     */
    protected void sendEmptyMessage(int what) {
        if (refresh()) {
            CallbackMessageHandler handler = HandlerRegistry.getInstance().getHandler(callback);
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 发送一个空的message到消息队列中,并在指定时间后处理这个消息
     *
     * @param delayMillis 单位[毫秒]
     */
    protected void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (refresh()) {
            CallbackMessageHandler handler = HandlerRegistry.getInstance().getHandler(callback);
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * 将一个Runnable投递到消息队列中
     */
    protected void post(Runnable runnable) {
        if (refresh()) {
            // A null runnable is ignored rather than passed to the handler.
            if (null != runnable) {
                CallbackMessageHandler handler = HandlerRegistry.getInstance().getHandler(callback);
                handler.post(runnable);
            }
        }
    }

    /**
     * 从消息队列里移除指定what的未执行messages
     */
    protected void removeMessages(int what) {
        if (refresh()) {
            CallbackMessageHandler handler = HandlerRegistry.getInstance().getHandler(callback);
            handler.removeMessages(what);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Unregistering quits the looper unless it is the main one, which ends a thread made by
        // startWithNewThread and also one passed to bindLooper. Clearing started and callback then
        // allows binding again.
        if (refresh()) {
            HandlerRegistry.getInstance().unregister(callback);
        }
        started = false;
        callback = null;
    }

}
