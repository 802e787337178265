package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import java.util.List;

/**
 * A page of system messages as the server answers it.
 */
public class SystemMsgEntity {

    public int status;
    public String msg;
    public List<SystemMsgDetailEntity> data;
}
