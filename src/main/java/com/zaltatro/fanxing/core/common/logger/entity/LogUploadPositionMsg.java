/*
 * Server reply that names a file and the byte offset where its upload should resume; the uploader
 * checks the name before it uses position.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class LogUploadPositionMsg implements Initable {

    public String fileName;
    public int position;

    @Override
    public String toString() {
        return "LogUploadPositionMsg:" + fileName + ",current position:" + position;
    }

}
