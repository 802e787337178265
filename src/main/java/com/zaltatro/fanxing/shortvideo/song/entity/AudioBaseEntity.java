/*
 * Holds an integer status, an error code and message, and a single data string as public fields.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class AudioBaseEntity implements Initable {
    public int status;
    public int error_code;
    public String error_msg;
    public String data;
}
