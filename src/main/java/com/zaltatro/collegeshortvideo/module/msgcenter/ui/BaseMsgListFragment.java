/*
 * Gives message-list fragments optional background and main-thread message handling plus local
 * broadcast listening, all set up in onCreate and removed in onDestroy. Subclasses opt in by
 * overriding needsWorkerThread, needsMainLooper and collectActions, and then receive work through
 * handleWorkerMessage, handleMainMessage and onActionReceived. Each handler is registered with
 * HandlerRegistry against a looper and later found again by its MessageCallback, which is how
 * obtainMainMessage and the teardown reach it.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.college.kugouim.handler.HandlerRegistry;
import com.zaltatro.college.kugouim.handler.MessageCallback;
import com.zaltatro.fanxing.core.common.base.BaseFragment;

import java.util.ArrayList;

public class BaseMsgListFragment extends BaseFragment {
    private MessageCallback workerHandler;
    private HandlerThread workerThread;
    private MessageCallback mainHandler;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The opt-in hooks are called during onCreate, so an override must not depend on state
        // that the subclass sets later.
        if (needsWorkerThread()) {
            // The thread is named after the concrete subclass and is started before getLooper is
            // called, because a HandlerThread has a looper only while it runs.
            HandlerThread thread = new HandlerThread(getClass().getName());
            thread.start();
            workerThread = thread;

            workerHandler = new MessageCallback() {
                @Override
                public void handle(android.os.Message msg) {
                    handleWorkerMessage(msg);
                }
            };
            HandlerRegistry.getInstance().register(thread.getLooper(), workerHandler);
        }

        if (needsMainLooper()) {
            mainHandler = new MessageCallback() {
                @Override
                public void handle(android.os.Message msg) {
                    handleMainMessage(msg);
                }
            };

            HandlerRegistry.getInstance().register(getContext().getMainLooper(), mainHandler);
        }

        IntentFilter filter = new IntentFilter();
        ArrayList<String> receiveActionList = new ArrayList<>();
        collectActions(receiveActionList);
        // Actions are collected once here, so the set stays fixed for the fragment's life; an
        // empty list registers no receiver and leaves receiver null.
        if (receiveActionList.size() > 0) {
            for (String action:receiveActionList){
                filter.addAction(action);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onActionReceived(context, intent, intent.getAction());
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
    }

    /**
     * override to use a other worker thread
     * */
    protected boolean needsWorkerThread(){
        return false;
    }

    protected void handleWorkerMessage(android.os.Message msg){
    }

    /**
     * True only when the callback exists and the registry still returns a handler for it, so
     * teardown skips callbacks that were never registered.
     */
    private boolean hasWorkerHandler() {
        return workerHandler != null &&  HandlerRegistry.getInstance().getHandler(workerHandler) != null;
    }

    /**
     * override to use main looper
     * */
    protected boolean needsMainLooper(){
        return false;
    }

    protected void handleMainMessage(android.os.Message msg){
    }

    private boolean hasMainHandler() {
        return mainHandler != null &&  HandlerRegistry.getInstance().getHandler(mainHandler) != null;
    }

    /**
     * Returns null when the subclass did not opt into the main looper or no handler is registered,
     * so callers must check before sending.
     */
    public Message obtainMainMessage(int what) {

        if (hasMainHandler()){
            return HandlerRegistry.getInstance().getHandler(mainHandler).obtainMessage(what);
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The worker callback is unregistered before its thread is told to quit.
        if (hasWorkerHandler()) {
            HandlerRegistry.getInstance().unregister(workerHandler);
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }

        if (hasMainHandler()) {
            HandlerRegistry.getInstance().unregister(mainHandler);
        }
        // Unregisters only when collectActions supplied at least one action, because no receiver
        // was registered otherwise.
        if (receiver != null) LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    protected void collectActions(ArrayList<String> receiveActionList) {

    }

    protected void onActionReceived(Context context, Intent intent, String action) {

    }
}
