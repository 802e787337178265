/*
 * Keeps an in-memory list of chat contacts for the message center and fills each entry with its
 * conversation's last message and unread count. It sorts the list by last-message time and
 * notifies a listener after each sort. refresh, load and incoming messages are posted as messages
 * to the inherited handler, and handleMessage then reloads from the contact table, asks the server
 * for the contact list, or folds new messages into the list. The same list is read by getContacts
 * and getContact and is changed under this object's lock by loadContacts, sortContacts, the server
 * callback and the new-message pass. Each sort pushes the list to UnreadManager when it is
 * non-empty and calls the listener.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.model;

import android.os.Bundle;
import android.os.Message;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.CacheManager;
import com.zaltatro.college.kugouim.cache.ConversationCache;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.constract.contact.ContactContract;
import com.zaltatro.college.kugouim.constract.unread.UnreadManager;
import com.zaltatro.college.kugouim.entities.ContactEntity;
import com.zaltatro.college.kugouim.entities.FriendListResponse;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.global.listener.MessageListener;
import com.zaltatro.college.kugouim.handler.MessageHandlerHolder;
import com.zaltatro.college.kugouim.storage.table.ContactTable;
import com.zaltatro.college.kugouim.storage.table.ContactsVersionTable;
import com.zaltatro.college.kugouim.storage.table.UserTable;
import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.common.im.ImManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListModel extends MessageHandlerHolder implements ContactContract.ContactModel, MessageListener {
    private final String tag = "FriendListModel";
    /**
     * loadContacts swaps in the list returned by the table query, and getContacts returns this
     * reference itself, so a caller holding it keeps the old list after a reload.
     */
    List<ContactEntity> contacts = new ArrayList<>();
    /**
     * Set while sortContacts runs, so a re-entrant call on the same thread, such as one made while
     * the listener is notified, returns without sorting.
     */
    boolean sorting = false;

    ContactContract.ContactsLoadedListener listener;

    /**
     * MSG_INIT is sent by refresh, MSG_VERSION_CHECK by load and MSG_NEW_MESSAGES by
     * onNewMessages; handleMessage switches on these values.
     */
    final int MSG_INIT = 1;
    final int MSG_VERSION_CHECK = 2;
    final int MSG_NEW_MESSAGES = 3;
    /**
     * Each flag is set just before its call and cleared as soon as the call returns. For the
     * version check, that happens before the server callback runs.
     */
    boolean contactsLoading = false, versionChecking = false;

    /**
     * Read by loadContacts, written one entry at a time by saveAsync in the new-message pass and
     * in bulk by insertAll after a server load.
     */
    ContactTable contactsCache = new ContactTable();
    UserTable contactsVersionTable = new UserTable();

    public FriendListModel() {
        startWithNewThread();
        // The insert callback calls loadContacts directly, not through the handler, so it runs on
        // whatever thread ImManager uses for the callback.
        ImManager.getInstance().setContactInsertCallback(new ImManager.ContactInsertCallback() {
            @Override
            public void onContactInserted() {
                loadContacts();
            }
        });
    }

    /**
     * Refreshes every entry from its conversation cache first, so the sort keys are current, then
     * orders by lastMsgTime, largest first. It swaps only on a strict "less than", so entries with
     * equal times keep their order. Example: times [5, 9, 7] become [9, 7, 5] after the first
     * pass, through two swaps. It holds both this object's lock and the list's lock.
     */
    private synchronized void sortContacts() {
        if (sorting || contacts == null)
            return;
        sorting = true;
        synchronized (contacts) {
            if (contacts != null && contacts.size() > 0) {
                for (ContactEntity contact : contacts) {
                    fillContactInfo(contact);
                }
                // newest conversation first
                for (int i = 0; i < contacts.size() - 1; i++) {
                    for (int j = 0; j < contacts.size() - 1 - i; j++) {
                        if (contacts.get(j).getLastMsgTime() < contacts.get(j + 1).getLastMsgTime()) {
                            ContactEntity temp = contacts.get(j);
                            contacts.set(j, contacts.get(j + 1));
                            contacts.set(j + 1, temp);
                        }
                    }
                }
            }
            // Runs even when the list is empty, so the listener also hears about an empty result.
            notifyContactsChanged();
        }
        sorting = false;
    }

    /**
     * Derives the conversation id from the contact's user id. Last message text and time are
     * copied only when the cache has a last message. The unread count from UnreadManager is set
     * whenever a cache is returned, which replaces any count kept on the entry. A null entry, user
     * or cache leaves the entry as it was.
     */
    private void fillContactInfo(ContactEntity contactEntity) {
        if (contactEntity != null) {
            IMSimpleUser contact = contactEntity.getContact();
            if (contact != null) {
                String conversationid = ConversationUtils.getConversationIdForUser(contact.getUserId());
                ConversationCache cache = CacheManager.getInstance().getCache(conversationid, true);
                if (cache != null) {
                    IMSimpleMessage message = cache.getLastMessage();
                    if (message != null) {
                        contactEntity.setLastMsg(message.createContent().getSummary());
                        contactEntity.setLastMsgTime(message.getTime2());
                    }
                    contactEntity.setNewMsgNum(UnreadManager.getInstance().getUnreadCount(conversationid));
                }
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_INIT:
                if (!contactsLoading) {
                    contactsLoading = true;
                    loadContacts();
                    contactsLoading = false;
                }
                break;
            case MSG_VERSION_CHECK:
                if (!versionChecking) {
                    versionChecking = true;
                    loadContactsFromServer();
                    versionChecking = false;
                }
                break;
            case MSG_NEW_MESSAGES:
                Bundle data = msg.getData();
                if (data != null) {
                    // "DATA" is the key onNewMessages uses when it builds the bundle.
                    ArrayList<IMSimpleMessage> msgs = data.getParcelableArrayList("DATA");
                    if (msgs != null && msgs.size() > 0) {
                        // Keyed by user id, so a contact hit by several messages in one batch is
                        // saved once. Example: three messages from user 42 add 3 to its count and
                        // leave the time of the last of them in list order.
                        HashMap<Long, ContactEntity> changedEntities = null;
                        for (IMSimpleMessage message : msgs) {
                            synchronized (this) {
                                for (ContactEntity contactEntity2 : contacts) {
                                    // The break means only the first entry matching the sender is
                                    // updated.
                                    if (contactEntity2.getContact().getUserId() == message.getUid()) {//已存在的好友
                                        contactEntity2.setLastMsgTime(message.getTime2());
                                        contactEntity2.setNewMsgNum(contactEntity2.getNewMsgNum() + 1);
                                        contactEntity2.setLastMsg(message.createContent().getSummary());
                                        if (changedEntities == null) {
                                            changedEntities = new HashMap<>();
                                        }
                                        changedEntities.put(contactEntity2.getContact().getUserId(), contactEntity2);
                                        break;
                                    }
                                }
                            }

                            //新好友
                            if (message.getUid() != IMManager.getInstance().getCurrentUser().getUserId() && message.getUid() != 0 && !ConversationUtils.getLocalContactUserIds().contains(message.getUid())) {
                                IMManager.getInstance().requestContact(message.getUid());
                            }
                        }

                        if (changedEntities != null) {
                            for (Map.Entry<Long, ContactEntity> entry : changedEntities.entrySet()) {
                                long userid = entry.getKey();
                                ContactEntity contactEntity = entry.getValue();
                                contactsCache.saveAsync(entry.getValue());
                            }
                        }

                        // The sort refills every entry from its conversation cache, so the
                        // incremented count above stays only for contacts whose getCache returns
                        // null.
                        sortContacts();
                    }
                }
                break;
        }
    }

    /**
     * Replaces the list with every row of the contact table, using Integer.MAX_VALUE as the limit.
     * It drops the current user, pushes the list to UnreadManager, then sorts. It locks this
     * object, as sortContacts and the new-message pass over the list do.
     */
    private synchronized void loadContacts() {
        if (contacts != null && contacts.size() >= 0) {
            List<ContactEntity> list = contactsCache.getOperator().query(Integer.MAX_VALUE);
            if (list == null) {
                list = new ArrayList();
                contacts = list;
            } else {
                contacts = list;
            }
            // If the current user appears more than once, only the last matching row is removed.
            ContactEntity temp = null;
            if (contacts.size() > 0) {
                for (ContactEntity contact : contacts) {
                    if (contact.getContact() != null && contact.getContact().getUserId() == IMManager.getInstance().getCurrentUser().getUserId())
                        temp = contact;
                }
                if (temp != null)
                    contacts.remove(temp);
            }
            // Sent here even for an empty list. sortContacts sends it again only when the list is
            // non-empty.
            UnreadManager.getInstance().sendContacts(contacts);
        }
        sortContacts();
    }

    /**
     * A stored version of 0 loads only from the local table. Otherwise the server list, less the
     * current user, replaces the in-memory list under this object's lock, is written to the table,
     * its version is stored, and the list is sorted, which notifies the listener. An empty or null
     * server list leaves the list and the version unchanged.
     */
    private void loadContactsFromServer() {
        final ContactsVersionTable contactsverTable = new ContactsVersionTable();
        int localVersion = contactsverTable.getVersion();
        if (localVersion != 0) {
            IMManager.getInstance().loadSessions(new ResultCallback<FriendListResponse>() {
                @Override
                public void onResult(FriendListResponse contactsVerEntity) {
                    ArrayList<IMSimpleUser> contactUsers = contactsVerEntity.getContacts();
                    if (contactUsers != null && contactUsers.size() > 0) {
                        // The list is cleared and rebuilt under the same lock that loadContacts
                        // and sortContacts take, so readers that also lock never see it half
                        // built.
                        synchronized (FriendListModel.this) {
                            contacts.clear();
                            for (int i = 0; i < contactUsers.size(); i++) {
                                IMSimpleUser user = contactUsers.get(i);
                                ContactEntity contactEntity = ConversationUtils.toContact(user);
                                if (user.getUserId() != IMManager.getInstance().getCurrentUser().getUserId())
                                    contacts.add(contactEntity);
                                // Logged for every returned user, including the current user, who
                                // is not added.
                                LogUtil.logIm("loadFriends:username:" + user.getNickname() + ";userid:" + user.getUserId());
                            }
                            if (contacts.size() > 0) {
                                contactsCache.insertAll(contacts);
                            }
                            contactsverTable.setVersion(contactsVerEntity.getVersion());
                        }
                        // Called after the lock is released. sortContacts takes the same lock
                        // itself and then notifies.
                        sortContacts();
                    }
                }
            });
        } else {
            loadContacts();
        }
    }

    @Override
    public void clearUnread(long tokgId, ResultCallback<Boolean> resultCallback) {
        IMManager.getInstance().isFriend(tokgId, resultCallback);
        return;
    }

    @Override
    public ContactEntity getContact(int position) {
        // Returns null for a position outside the list; for example, position 3 on a list of size
        // 3 gives null.
        if (contacts != null && position >= 0 && position < contacts.size()) {
            return contacts.get(position);
        }
        return null;
    }

    /**
     * UnreadManager receives the list only when it has entries, while the listener is called
     * either way.
     */
    private void notifyContactsChanged() {
        if (contacts != null && contacts.size() > 0)
            UnreadManager.getInstance().sendContacts(contacts);
        if (listener != null)
            listener.onLoaded();
    }

    @Override
    public void setDataChangedListener(ContactContract.ContactsLoadedListener dataLoaded) {
        this.listener = dataLoaded;
    }

    @Override
    public void refresh() {
        // Both refresh and load only queue work. The table or server reload happens later, on the
        // handler.
        Message msg = obtainMessage(MSG_INIT);
        msg.sendToTarget();
    }

    @Override
    public void load() {
        sendEmptyMessage(MSG_VERSION_CHECK);
    }

    @Override
    public List<ContactEntity> getContacts() {
        return contacts;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setCurrentConversation(String conversation) {
        UnreadManager.getInstance().clearUnread(conversation);
    }

    /**
     * Wraps the batch under "DATA" so the scan and the sort run in handleMessage rather than on
     * the caller's thread.
     */
    public void onNewMessages(ArrayList<IMSimpleMessage> msgs) {
        LogUtil.logIm("FriendListModel.onNewMessages:" + msgs.size());
        Message msg = obtainMessage(MSG_NEW_MESSAGES);
        Bundle data = new Bundle();
        data.putParcelableArrayList("DATA", msgs);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onMessagesReceived(List<IMSimpleMessage> msgs) {
        // The cast needs an ArrayList at runtime; any other List type throws ClassCastException.
        ArrayList<IMSimpleMessage> chatMessages = (ArrayList) msgs;
        onNewMessages(chatMessages);
    }
}
