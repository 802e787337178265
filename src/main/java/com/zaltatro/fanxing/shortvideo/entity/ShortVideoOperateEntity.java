package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * An operation slot ("operates") delivered with the hot video list. The app reads none of its
 * fields; it is kept so the list parses.
 */
public class ShortVideoOperateEntity implements Initable {
}
