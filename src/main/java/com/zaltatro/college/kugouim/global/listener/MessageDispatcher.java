/*
 * Keeps a list of distinct listeners guarded by the instance lock. beginDispatch arms delivery and
 * dispatch disarms it in the same locked block, so each beginDispatch lets at most one call
 * deliver. Listeners are called outside the lock on a copied array, so they may add or remove
 * listeners during a callback without changing the current round.
 */
package com.zaltatro.college.kugouim.global.listener;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {

    private boolean dispatching = false;
    private final ArrayList<MessageListener> listeners = new ArrayList<>();

    public synchronized void addListener(MessageListener listener) {
        if (listener == null) {
            // Null is rejected up front so dispatch never calls a null listener.
            throw new NullPointerException();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * 仅在处于分发状态时通知，按注册的逆序逐个回调所有监听器
     */
    public void dispatch(List<IMSimpleMessage> messages) {
        MessageListener[] listenersLocal = null;

        synchronized (this) {
            if (!isDispatching()) return;
            listenersLocal = listeners.toArray(new MessageListener[listeners.size()]);
            // Cleared before delivery, so a second dispatch without a new beginDispatch returns
            // without notifying anyone.
            endDispatch();
        }

        // An exception from one listener stops the loop, and earlier-registered listeners are then
        // not called.
        for (int i = listenersLocal.length - 1; i >= 0; i--) {
            listenersLocal[i].onMessagesReceived(messages);
        }
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    protected synchronized void beginDispatch() {
        dispatching = true;
    }

    protected synchronized void endDispatch() {
        dispatching = false;
    }

    public synchronized boolean isDispatching() {
        return dispatching;
    }

    public synchronized int listenerCount() {
        return listeners.size();
    }
}
