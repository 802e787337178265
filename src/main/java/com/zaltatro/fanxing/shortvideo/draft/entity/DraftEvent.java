/*
 * Carries a draft and one of three type codes: 0 for refresh, 1 for update and 2 for delete.
 */
package com.zaltatro.fanxing.shortvideo.draft.entity;

/**
 * 草稿事件
 */

public class DraftEvent {

    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_DELETE = 1 << 1;

    public VideoDraft draft;
    public int type;

    public DraftEvent(VideoDraft draft, int type) {
        this.draft = draft;
        this.type = type;
    }
}
