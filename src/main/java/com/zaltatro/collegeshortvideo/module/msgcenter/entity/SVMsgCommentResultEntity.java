/*
 * Holds a result's data and message strings, which start empty, plus an integer error code.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class SVMsgCommentResultEntity implements Initable {

    public String data = "";
    public String message = "";
    public int err_code;
}
