/*
 * Plain holder for a caller's class, method and line, which default to the text "null" and zero.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class LogMsg implements Initable {

    public String callerClazzName = "null"         ;
    public String callerMethodName = "null";
    public int callerLineNum = 0;

}
