package com.zaltatro.fanxing.core.modul.user.model;

import com.zaltatro.fanxing.core.modul.user.event.UserRefreshEvent;

/**
 * A change made by the user (profile field, school, like, comment, delete, publish...), posted on
 * the EventBus. type (also readable as code and eventType) tells which; the arguments are kept
 * under the names that the listeners of each type read them by:
 * <ul>
 * <li>(type, x): x in payload; a text x also in content, value, id, school, opusId and mediaId.</li>
 * <li>(type, a, b): a in content, value, id and opusId; b in extra (e.g. 10: opus id, liked).</li>
 * <li>(type, a, b, c): a in content, value, category and opusId; b in id and city; c in extra,
 * targetId and provinceKey (e.g. 7: school, city, province; 10: "3", expression id, liked;
 * 17: category, extra info, video id).</li>
 * </ul>
 * It is a UserRefreshEvent (and so a UserInfoChangeEvent) whose text and videoId are the first
 * text argument, so the lists and forms that listen for those see the same change.
 */
public class UserEvent extends UserRefreshEvent {
    public int code;
    public int eventType;

    public Object payload;
    /**
     * Same as payload.
     */
    public Object data;
    public String content;
    public String value;
    public String id;
    public String extra;
    public String category;
    public String targetId;
    public String school;
    public String city;
    public String provinceKey;
    public String opusId;
    public String mediaId;
    /**
     * Which page asked for the change, so that only it reacts.
     */
    public String source;

    private UserEvent(int type, String text) {
        super(type, text);
        this.code = type;
        this.eventType = type;
    }

    public UserEvent(int type, Object payload) {
        this(type, payload instanceof String ? (String) payload : null);
        this.payload = payload;
        this.data = payload;
        if (payload instanceof String) {
            String text = (String) payload;
            content = text;
            value = text;
            id = text;
            school = text;
            opusId = text;
            mediaId = text;
        }
    }

    public UserEvent(int type, String a, String b) {
        this(type, a);
        content = a;
        value = a;
        id = a;
        opusId = a;
        extra = b;
    }

    public UserEvent(int type, String a, String b, String c) {
        this(type, a);
        content = a;
        value = a;
        category = a;
        opusId = a;
        id = b;
        city = b;
        extra = c;
        targetId = c;
        provinceKey = c;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
