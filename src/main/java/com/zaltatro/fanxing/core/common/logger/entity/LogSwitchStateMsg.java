/*
 * Server reply for one id's log switch. The uploader sends files only when status equals
 * STATUS_OPEN and the id matches its request. When onlyWifi equals STATUS_ONLY_WIFI, uploads wait
 * while the device is off Wi-Fi.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class LogSwitchStateMsg implements Initable {

    public static final int STATUS_NOT_ONLY_WIFI = 0;
    public static final int STATUS_ONLY_WIFI = 1;

    public static final int STATUS_CLOSE = 0;
    public static final int STATUS_OPEN = 1;

    /**
     * 0关闭log、1开启log开关
     */
    public int status = 0;
    /**
     * 0 表示非仅允许wifi环境下远程导出log文件上传、1 表示仅允许wifi环境
     */
    public int onlyWifi = 1;
    public long kugouId;

    @Override
    public String toString() {
        return "LogSwitchStateMsg:" + kugouId + "," + status;
    }

}
