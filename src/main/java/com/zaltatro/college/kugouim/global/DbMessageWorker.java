package com.zaltatro.college.kugouim.global;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.storage.table.MessageTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes the conversations' messages on one worker thread, so they run in order; the
 * results go to the caller's MessageCallback on that thread.
 */
public class DbMessageWorker {

    public static final int TASK_LATEST = 1;
    public static final int TASK_HISTORY = 2;
    public static final int TASK_DELIVER = 3;

    private static volatile DbMessageWorker instance;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, MessageTable> tables = new HashMap<>();

    public static DbMessageWorker getInstance() {
        if (instance == null) {
            synchronized (DbMessageWorker.class) {
                if (instance == null) {
                    instance = new DbMessageWorker();
                }
            }
        }
        return instance;
    }

    private DbMessageWorker() {
    }

    public synchronized MessageTable getConversation(String conversationId) {
        if (conversationId == null) {
            return null;
        }
        MessageTable table = tables.get(conversationId);
        if (table == null) {
            table = new MessageTable(conversationId);
            tables.put(conversationId, table);
        }
        return table;
    }

    /**
     * Writes the message (a new one is added, one with the same msgid replaced), then hands it
     * back as task 3.
     */
    public void deliverMessage(final MessageCallback callback, final IMSimpleMessage message) {
        final MessageTable table = getConversation(conversationOf(callback, message));
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IMSimpleMessage> stored = table.getOperator().queryByField("msgid", message.getMsgId());
                    if (stored == null || stored.isEmpty()) {
                        message.setId(table.getOperator().insert(message));
                    } else {
                        message.setId(stored.get(0).getId());
                        table.getOperator().replace("msgid", message.getMsgId(), message);
                    }
                    if (callback != null) {
                        callback.onMessageLoaded(TASK_DELIVER, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoadFailed(TASK_DELIVER);
                    }
                }
            }
        });
    }

    public void loadLatest(final String conversationId, final int pageSize, final MessageCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IMSimpleMessage> list = getConversation(conversationId).queryLatest(pageSize);
                    if (callback != null) {
                        callback.onMessagesLoaded(TASK_LATEST, list == null ? new java.util.ArrayList<IMSimpleMessage>() : list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoadFailed(TASK_LATEST);
                    }
                }
            }
        });
    }

    /**
     * The page of messages older than the time (skipping offset of them), newest first.
     */
    public void loadHistory(final String conversationId, final long beforeTime, final int offset,
                            final int pageSize, final MessageCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IMSimpleMessage> list = getConversation(conversationId).queryBefore(beforeTime, offset, pageSize);
                    if (callback != null) {
                        callback.onMessagesLoaded(TASK_HISTORY, list == null ? new java.util.ArrayList<IMSimpleMessage>() : list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoadFailed(TASK_HISTORY);
                    }
                }
            }
        });
    }

    /**
     * Stops the worker (queued work is dropped); the next use starts a new one.
     */
    public synchronized void shutdown() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
        tables.clear();
    }

    private synchronized void run(Runnable task) {
        executor.execute(task);
    }

    private static String conversationOf(MessageCallback callback, IMSimpleMessage message) {
        if (callback instanceof com.zaltatro.college.kugouim.cache.ConversationCache) {
            return ((com.zaltatro.college.kugouim.cache.ConversationCache) callback).getKey();
        }
        return com.zaltatro.college.kugouim.cache.ConversationUtils.getConversationId(message);
    }
}
