/*
 * Carries a push payload as three strings, module, message object and send number, across Android
 * Parcels. The only constructor is private and reads a Parcel, so instances come from CREATOR and
 * reflect what writeToParcel wrote.
 */
package com.zaltatro.college.kugouim.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable{
    private String module;
    private String messageObject;
    private String sendNumber;

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return createPushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return newPushMessageArray(size);
        }

        public PushMessage createPushMessage(Parcel source) {
            return new PushMessage(source);
        }

        public PushMessage[] newPushMessageArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public String toString() {
        // Prints each field in single quotes, with null shown as the word null.
        return "PushMessage{" +
                "module='" + module + '\'' +
                ", messageObject='" + messageObject + '\'' +
                ", sendNumber='" + sendNumber + '\'' +
                '}';
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one side alone
     * swaps field values.
     */
    private PushMessage(Parcel source){
        module = source.readString();
        messageObject = source.readString();
        sendNumber = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(messageObject);
        dest.writeString(sendNumber);
    }
}
