/*
 * Holds the server's reply to one uploaded chunk: status decides whether the uploader deletes the
 * zip or sends more, and position gives the offset of the next chunk.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class LogFileUploadMsg implements Initable {

    public int status;
    /**服务器端返回的额下次上传点*/
    public int position;
    /**服务器给的提示语*/
    public String msg;

    public static final int STATUS_INVAILD_FILE_TOO_LAGER = -1;
    public static final int STATUS_UPLOAD_SUCCESS = 0;
    public static final int STATUS_UPLOAD_COMPLETE = 1;

    @Override
    public String toString() {
        return "LogFileUploadMsg, status:" + status + ",position:" + position + ",msg:" + msg;
    }

}
