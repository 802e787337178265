package com.zaltatro.college.kugouim.constract.unread;

import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.entities.ContactEntity;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.global.MessageManager;
import com.zaltatro.college.kugouim.global.listener.MessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unread message counts of the current user's conversations. The contact list seeds them
 * (each contact's new message number); every received message adds one to its conversation
 * while counting runs; opening a conversation clears it. Counts belong to one user: switching
 * the user drops them.
 */
public class UnreadManager implements MessageListener {

    private static volatile UnreadManager instance;

    private final Map<String, Integer> counts = new HashMap<>();

    private long currentUid;

    private boolean paused;

    public static UnreadManager getInstance() {
        if (instance == null) {
            synchronized (UnreadManager.class) {
                if (instance == null) {
                    instance = new UnreadManager();
                }
            }
        }
        return instance;
    }

    private UnreadManager() {
        MessageManager.getInstance().addListener(this);
    }

    public synchronized void setCurrentUid(long uid) {
        if (uid != currentUid) {
            counts.clear();
            currentUid = uid;
        }
    }

    public synchronized int getUnreadCount(String conversationId) {
        Integer count = conversationId == null ? null : counts.get(conversationId);
        return count == null ? 0 : count;
    }

    public synchronized int getTotalUnread() {
        int total = 0;
        for (Integer count : counts.values()) {
            total += count;
        }
        return total;
    }

    public synchronized void clearUnread(String conversationId) {
        if (conversationId != null) {
            counts.put(conversationId, 0);
        }
    }

    /**
     * Takes the unread numbers that the stored contacts carry, for conversations not counted yet.
     */
    public synchronized void sendContacts(List<ContactEntity> contacts) {
        if (contacts == null) {
            return;
        }
        for (ContactEntity contact : contacts) {
            if (contact == null || contact.getContact() == null) {
                continue;
            }
            String conversationId = ConversationUtils.getConversationIdForUser(contact.getContact().getUserId());
            if (!counts.containsKey(conversationId)) {
                counts.put(conversationId, Math.max(0, contact.getNewMsgNum()));
            }
        }
    }

    public synchronized void pauseCounting() {
        paused = true;
    }

    public synchronized void resumeCounting() {
        paused = false;
    }

    @Override
    public synchronized void onMessagesReceived(List<IMSimpleMessage> messages) {
        if (paused || messages == null) {
            return;
        }
        for (IMSimpleMessage message : messages) {
            // direct 1: a message that came in
            if (message == null || message.getDirect() != 1) {
                continue;
            }
            String conversationId = ConversationUtils.getConversationId(message);
            if (conversationId != null) {
                counts.put(conversationId, getUnreadCount(conversationId) + 1);
            }
        }
    }

    public void release() {
        MessageManager.getInstance().removeListener(this);
        synchronized (UnreadManager.class) {
            instance = null;
        }
        synchronized (this) {
            counts.clear();
        }
    }
}
