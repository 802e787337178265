/*
 * Holds one conversation entry for a contact list: the contact type, the last message's text and
 * time, the unread count and the other user. It travels through an Android Parcel, and the CREATOR
 * rebuilds an instance with the protected Parcel constructor. That constructor reads the fields in
 * the same order writeToParcel writes them.
 */
package com.zaltatro.college.kugouim.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.college.kugouim.imdb.BaseEntity;

public class ContactEntity extends BaseEntity implements Parcelable {

    public static final Creator<ContactEntity> CREATOR = new Creator() {
        @Override
        public ContactEntity createFromParcel(Parcel source) {
            return createContact(source);
        }

        @Override
        public ContactEntity[] newArray(int size) {
            return newContactArray(size);
        }

        public ContactEntity createContact(Parcel source) {
            return new ContactEntity(source);
        }

        public ContactEntity[] newContactArray(int size) {
            return new ContactEntity[size];
        }
    };

    /**
     * Starts at 1 for an entry built with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever was written.
     */
    int contactType = 1;
    String lastMsg;
    long lastMsgTime;
    IMSimpleUser contact;
    int newMsgNum;


    public ContactEntity() {
    }

    /**
     * Reads in the exact order writeToParcel writes: int, string, long, int, then the nested user.
     * Reordering either side shifts every later field.
     */
    protected ContactEntity(Parcel in) {
        contactType = in.readInt();
        lastMsg = in.readString();
        lastMsgTime = in.readLong();
        newMsgNum = in.readInt();
        contact = in.readParcelable(IMSimpleUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgTime(long newMsgTime) {
        this.lastMsgTime = newMsgTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public IMSimpleUser getContact() {
        return contact;
    }

    public void setContact(IMSimpleUser cTarget) {
        this.contact = cTarget;
    }

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNumber) {
        this.newMsgNum = newMsgNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contactType);
        dest.writeString(lastMsg);
        dest.writeLong(lastMsgTime);
        dest.writeInt(newMsgNum);
        // The user goes last and may be null; the reader rebuilds it with IMSimpleUser's class
        // loader.
        dest.writeParcelable(contact, flags);
    }
}
