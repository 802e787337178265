/*
 * Carries the outcome of a share attempt: a status code from the constants below, plus an optional
 * share type and message. Fields that the chosen constructor leaves out keep Java defaults, which
 * are 0 for type and null for msg.
 */
package com.zaltatro.fanxing.core.common.share;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 分享相关回调
 */

public class ShareEvent implements Initable{
    /**分享成功*/
    public static final int STATUS_SUCCESS = 0;
    /**分享失败*/
    public static final int STATUS_FAILTURE = 1;
    /**分享取消*/
    public static final int STATUS_CANCEL = 2;
    /**不支持分享*/
    public static final int STATUS_NOT_SUPPORT = 3;

    public int type;

    public String msg;

    public int status;
    /**
     * No constructor sets this, so it stays false unless assigned directly.
     */
    public boolean canceled;

    public ShareEvent(int status) {
        this.status = status;
    }

    public ShareEvent(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public ShareEvent(int status, int type, String msg) {
        this.status = status;
        this.type = type;
        this.msg = msg;
    }
}
