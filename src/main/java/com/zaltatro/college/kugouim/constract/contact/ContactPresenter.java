package com.zaltatro.college.kugouim.constract.contact;

import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.entities.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the contact list: loads it (with a loading state), shows it whenever the model has new
 * data, opens a conversation (its unread count cleared) and clears a contact's unread messages.
 */
public class ContactPresenter implements ContactContract.ContactsLoadedListener {

    private final ContactContract.ContactView view;
    private final ContactContract.ContactModel model;

    public ContactPresenter(ContactContract.ContactView view, ContactContract.ContactModel model) {
        this.view = view;
        this.model = model;
        model.setDataChangedListener(this);
    }

    public void load() {
        view.showLoading();
        model.load();
    }

    public void refresh() {
        model.refresh();
    }

    /**
     * Reads the contacts anew from the local store.
     */
    public void reload() {
        model.refresh();
    }

    /**
     * Clears the unread messages of the contact at the position; the list is read anew after.
     */
    public void markRead(int position) {
        ContactEntity contact = model.getContact(position);
        if (contact == null || contact.getContact() == null) {
            return;
        }
        model.clearUnread(contact.getContact().getUserId(), new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean entity) {
                model.refresh();
            }
        });
    }

    public void openConversation(ContactEntity contact, int position) {
        if (contact == null || contact.getContact() == null) {
            return;
        }
        contact.setNewMsgNum(0);
        model.setCurrentConversation(ConversationUtils.getConversationIdForUser(contact.getContact().getUserId()));
        view.showConversation(contact);
    }

    @Override
    public void onLoaded() {
        List<ContactEntity> contacts = model.getContacts();
        view.hideLoading();
        view.showContacts(contacts == null ? new ArrayList<ContactEntity>() : new ArrayList<>(contacts));
    }

    public void release() {
        model.release();
    }
}
