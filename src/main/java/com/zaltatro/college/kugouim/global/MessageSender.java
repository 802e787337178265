package com.zaltatro.college.kugouim.global;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.http.HttpEntity;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the user's messages to the IM server one after another. A message is sent when the
 * server answers status 1 (its id for the message comes back); deliverStatus then is 1, else 2.
 * Either way the message is written and the callback told.
 */
public class MessageSender {

    public static final int DELIVER_SUCCESS = 1;
    public static final int DELIVER_FAILED = 2;

    private static volatile MessageSender instance;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    private MessageSender() {
    }

    public synchronized void send(final IMSimpleMessage message, final DeliverCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpEntity response = ChatApi.sendMessage(message);
                message.setSendResp(response);
                boolean sent = false;
                try {
                    if (response.getContent() != null) {
                        JSONObject json = new JSONObject(response.getContent());
                        sent = json.optInt("status") == 1;
                        if (sent) {
                            message.setMsgIdServer(json.optString("id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.setDeliverStatus(sent ? DELIVER_SUCCESS : DELIVER_FAILED);
                if (callback instanceof MessageCallback) {
                    DbMessageWorker.getInstance().deliverMessage((MessageCallback) callback, message);
                }
                if (callback != null) {
                    if (sent) {
                        callback.onDeliverSuccess(message.getId());
                    } else {
                        callback.onDeliverFailed(message.getId());
                    }
                }
            }
        });
    }

    /**
     * Stops sending (queued messages are dropped); the next send starts anew.
     */
    public synchronized void shutdown() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
