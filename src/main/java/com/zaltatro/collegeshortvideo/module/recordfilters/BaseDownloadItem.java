/*
 * Plain record of a downloadable item with a numeric id, a source URL, a local path and a file
 * suffix that is set separately after construction.
 */
package com.zaltatro.collegeshortvideo.module.recordfilters;

import com.zaltatro.shortvideo.common.init.Initable;

public class BaseDownloadItem implements Initable {
    public int id;
    public String url = "";

    public String localPath = "";
    /**
     * Unlike url and localPath, this has no initial value and stays null until setSuffix is
     * called.
     */
    public String suffix;

    public BaseDownloadItem(int id, String url, String localPath) {
        this.id = id;
        this.url = url;
        this.localPath = localPath;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
