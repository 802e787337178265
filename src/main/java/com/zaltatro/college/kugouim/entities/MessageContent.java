package com.zaltatro.college.kugouim.entities;

import org.json.JSONObject;

public abstract class MessageContent {
    public int type;

    protected String valueOrEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * type is ignored; a missing "message" key yields an empty string.
     */
    public static String parseMessage(int type, JSONObject message) {
        return message.optString("message");
    }

    public abstract String getText();

    /**
     * The line the contact list shows for the conversation's last message.
     */
    public String getSummary() {
        return getText();
    }
}
