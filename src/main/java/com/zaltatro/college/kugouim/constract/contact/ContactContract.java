package com.zaltatro.college.kugouim.constract.contact;

import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.entities.ContactEntity;

import java.util.List;

/**
 * The contact list of the message centre: its data (ContactModel), its screen (ContactView) and
 * the notice that the data changed.
 */
public interface ContactContract {

    interface ContactsLoadedListener {
        void onLoaded();
    }

    interface ContactModel {
        void load();

        void refresh();

        List<ContactEntity> getContacts();

        ContactEntity getContact(int position);

        void clearUnread(long userId, ResultCallback<Boolean> callback);

        void setCurrentConversation(String conversationId);

        void setDataChangedListener(ContactsLoadedListener listener);

        void release();
    }

    interface ContactView {
        void showLoading();

        void hideLoading();

        void showContacts(List contacts);

        void showConversation(ContactEntity contact);
    }
}
