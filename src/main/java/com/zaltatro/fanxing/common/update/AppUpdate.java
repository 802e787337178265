package com.zaltatro.fanxing.common.update;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 1822短视频 版本更新信息
 */

public class AppUpdate implements Initable {
    /**
     * 最新版本号
     */
    public int newVersion;

    /**
     * 是否强制更新
     */

    public int forceUpdate;

    /**
     * 更新说明
     */
    public String description;

    /**
     * 下载链接
     */
    public String setupFile;
}
