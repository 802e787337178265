/*
 * Declares a type with no fields that implements Initable and has a no-argument constructor.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class SVMsgCommentEntity implements Initable {


    public SVMsgCommentEntity() {
    }

}
