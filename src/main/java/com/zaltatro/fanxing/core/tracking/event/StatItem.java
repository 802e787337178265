package com.zaltatro.fanxing.core.tracking.event;

/**
 * One kind of user action that the BI statistics count: its event id, what was done (action),
 * where (page) and on what (label), and optionally where the user came from. A stat line
 * (ItemStatEvent) is built from it: a the id, b the page, r the label.
 */
public class StatItem {
    private final int eventId;
    private final String action;
    private final String page;
    private final String label;
    private final String fromType;
    private final String fromOrigin;

    public StatItem(int eventId, String action, String page, String label, String fromType, String fromOrigin) {
        this.eventId = eventId;
        this.action = action;
        this.page = page;
        this.label = label;
        this.fromType = fromType;
        this.fromOrigin = fromOrigin;
    }

    public int getEventId() {
        return eventId;
    }

    public String getAid() {
        return String.valueOf(eventId);
    }

    public String getBid() {
        return page;
    }

    public String getRid() {
        return label;
    }

    public String getAction() {
        return action;
    }

    public String getPage() {
        return page;
    }

    public String getLabel() {
        return label;
    }

    public String getFromType() {
        return fromType;
    }

    public String getFromOrigin() {
        return fromOrigin;
    }

    @Override
    public String toString() {
        return eventId + " " + action + " " + page + " " + label;
    }
}
