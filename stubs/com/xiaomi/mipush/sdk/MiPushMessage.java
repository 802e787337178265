// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: a pushed
// message as PushMessageReceiver hands it on.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    private String messageId;
    private String title;
    private String description;
    private int passThrough;
    private int notifyId;
    private Map<String, String> extra = new HashMap<String, String>();

    /**
     * A message from a broadcast's extras: messageId, title, description, passThrough, notifyId
     * and extra (a Bundle of strings).
     */
    static MiPushMessage from(Bundle extras) {
        MiPushMessage message = new MiPushMessage();
        if (extras != null) {
            message.messageId = extras.getString("messageId");
            message.title = extras.getString("title");
            message.description = extras.getString("description");
            message.passThrough = extras.getInt("passThrough");
            message.notifyId = extras.getInt("notifyId");
            Bundle extra = extras.getBundle("extra");
            if (extra != null) {
                for (String key : extra.keySet()) {
                    message.extra.put(key, extra.getString(key));
                }
            }
        }
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** 1 for a pass-through message, 0 for one shown in the notification bar. */
    public int getPassThrough() {
        return passThrough;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
