/*
 * Plain bean with getter and setter pairs and no logic. Every field starts at 0 or null until a
 * setter fills it in.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

/**
 * The logged-in user as a web page is told it: status 1 logged in, 0 not.
 */
public class FeedBackLoginInfo {

    private int status;
    /**
     * Stored as an int, so an id beyond the int range does not fit.
     */
    private int kugouID;
    private String userName;
    private String nickName;
    /**
     * Kept as given; nothing here checks or formats it.
     */
    private String key;
    private String photo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getKugouID() {
        return kugouID;
    }

    public void setKugouID(int kugouID) {
        this.kugouID = kugouID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
