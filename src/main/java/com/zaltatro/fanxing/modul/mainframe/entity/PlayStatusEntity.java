package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * The answer to "may this user start broadcasting": the real-name check result, the token that
 * opens the check page, the picture for it and whether the user gets the new sign flow (1).
 */
public class PlayStatusEntity implements Initable {

    private int authenResult;
    private String authenToken = "";
    private String imgPath = "";
    private int signGray;

    public int getAuthenResult() {
        return authenResult;
    }

    public String getAuthenToken() {
        return authenToken;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getSignGray() {
        return signGray;
    }
}
