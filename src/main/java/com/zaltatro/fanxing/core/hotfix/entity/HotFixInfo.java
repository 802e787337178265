package com.zaltatro.fanxing.core.hotfix.entity;

import org.json.JSONObject;

/**
 * The newest patch the server has for an app version: its id and level (how urgent a restart is),
 * where to download it, and the encrypted md5 of the download.
 */
public class HotFixInfo {
    private int patchId;
    private int patchLevel;
    private int appversion;
    private String downLoadUrl;
    private String fileHash;

    public static HotFixInfo parse(JSONObject json) {
        HotFixInfo info = new HotFixInfo();
        info.patchId = json.optInt("patchId");
        info.patchLevel = json.optInt("patchLevel");
        info.appversion = json.optInt("appVersion");
        info.downLoadUrl = json.optString("downloadUrl");
        info.fileHash = json.optString("fileHash");
        return info;
    }

    public int getPatchId() {
        return patchId;
    }

    public int getPatchLevel() {
        return patchLevel;
    }

    public int getAppversion() {
        return appversion;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getFileHash() {
        return fileHash;
    }

    @Override
    public String toString() {
        return "HotFixInfo{patchId=" + patchId + ", patchLevel=" + patchLevel + ", appversion=" + appversion
                + ", downLoadUrl=" + downLoadUrl + "}";
    }
}
