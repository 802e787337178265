/*
 * Holds a user's profile as a set of fields with getters: ids, names and logo URLs, sex,
 * constellation, and levels with their RichInfo and StarInfo detail objects. It also holds
 * follower, fan, message and work counts, a photo list, vip and star card values, singer info and
 * star tags. Six setters store their argument (isGift, isLook, albumCount, opusCount, tags,
 * singerInfo), and the class does no parcelling or network work itself.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.fanxing.core.modul.liveroom.entity.StarTag;
import com.zaltatro.fanxing.modul.mobilelive.singer.SingerInfoEntity;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class GuestUserInfo implements Initable {
    private long userId;
    private long kugouId;
    /**
     * nickName, userLogo, userLogoM, constellation and liveTimes start as empty strings, so their
     * getters return "" rather than null until a value is assigned; userName and location have no
     * initial value and may be null.
     */
    private String nickName = "";
    private String userLogo = "";
    private String userName;
    private String userLogoM = "";
    private int sex;
    private String constellation = "";
    private double coin;
    private int imgCount;
    private int roomId;
    private String liveTimes = "";
    private int starLevel;
    private int dgAlbumCount;
    private int richLevel;
    private int followCount;
    private int fansCount;
    private int messageCount;
    private int opusCount;
    private String location;
    private RichInfo richInfo;
    private StarInfo starInfo;
    /**
     * No method in this class assigns photoInfoList, so it stays null unless it is set by other
     * means; getPhotoInfoListCount handles that case.
     */
    private List<PhotoInfo> photoInfoList;
    private int vip = 0;
    private int starCard;
    private int isGift;
    private int isLook;
    private double bean;
    private int albumCount;
    private int buyRichLevel;
    private long lastLiveTime;
    private int status;

    private SingerInfoEntity singerInfo;
    private List<StarTag> tags;

    public long getLastLiveTime() {
        return lastLiveTime;
    }

    public int getIsLook() {
        return isLook;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserLogoM() {
        return userLogoM;
    }

    public int getSex() {
        return sex;
    }

    @Deprecated
    private double getCoin() {
        return coin;
    }

    public int getImgCount() {
        return imgCount;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getDgAlbumCount() {
        return dgAlbumCount;
    }

    public int getOpusCount() {
        return opusCount;
    }

    /**
     * Counts photos without exposing the list: a null list gives 0, otherwise its size. Callers
     * need no null check here, unlike getPhotoInfoList, which returns the list itself and may
     * return null.
     */
    public int getPhotoInfoListCount() {
        return photoInfoList == null ? 0 : photoInfoList.size();
    }

    public String getLiveTimes() {
        return liveTimes;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getStatus() {
        return 0;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getLocation() {
        return location;
    }

    public RichInfo getRichInfo() {
        return richInfo;
    }

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public List<PhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }

    /**
     * Any positive vip value counts as vip: a getVip() of 1 gives true, and 0 gives false.
     */
    public boolean isVip() {
        return getVip() > 0;
    }

    public int getVip() {
        return vip;
    }

    public int getStarCard() {
        return starCard;
    }

    public int getIsGift() {
        return isGift;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public void setLocation(String location) {

    }

    public void setNickName(String mNickName) {

    }

    public void setAlbumCount(int count) {
        this.albumCount = count;
    }

    public void setSex(int sex) {

    }

    public double getBean() {
        return bean;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getBuyRichLevel() {
        return buyRichLevel;
    }

    /**
     * Returns the same list reference that setTags stored, so edits made by either the caller or
     * this holder are seen by both.
     */
    public List<StarTag> getTags() {
        return tags;
    }

    public void setTags(List<StarTag> tags) {
        this.tags = tags;
    }

    public void setStarCard(int s) {

    }

    public void setOpusCount(int count) {
        this.opusCount = count;
    }

    public void setImgCount(int imgCount) {

    }

    public SingerInfoEntity getSingerInfo() {
        return singerInfo;
    }

    public void setSingerInfo(SingerInfoEntity mSingerInfo) {
        this.singerInfo = mSingerInfo;
    }
}
