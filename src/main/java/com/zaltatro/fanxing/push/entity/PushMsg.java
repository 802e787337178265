package com.zaltatro.fanxing.push.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

/**
 * A notification-bar push as the push statistics report it: its id, type, title and text, the
 * package it arrived in and when it was received.
 */
public class PushMsg implements Parcelable {

    public String msgId = "";
    public String type = "";
    public String title = "";
    public String content = "";
    public String packageName = "";
    public long receiveTime;

    public PushMsg() {
    }

    /**
     * Reads a pushed message; the context supplies the receiving package. A null message gives
     * an entry with only the package and the time.
     */
    public static PushMsg parseMessage(MiPushMessage message, Context context) {
        PushMsg msg = new PushMsg();
        msg.receiveTime = System.currentTimeMillis();
        if (context != null) {
            msg.packageName = context.getPackageName();
        }
        if (message != null) {
            msg.msgId = notNull(message.getMessageId());
            msg.title = notNull(message.getTitle());
            msg.content = notNull(message.getDescription());
            Map<String, String> extra = message.getExtra();
            if (extra != null) {
                msg.type = notNull(extra.get("type"));
            }
        }
        return msg;
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }

    protected PushMsg(Parcel in) {
        msgId = in.readString();
        type = in.readString();
        title = in.readString();
        content = in.readString();
        packageName = in.readString();
        receiveTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(packageName);
        dest.writeLong(receiveTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };
}
