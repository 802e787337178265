/*
 * Holds a user's extended profile values (room id, coin and bean amounts, live times, status, vip,
 * star card, purchased rich level, and album, opus and image counts) and carries them across
 * Android Parcels. Only the star card, isLook, isGift and the three counts have setters; the other
 * values are read-only from outside. writeToParcel and the Parcel constructor move the same
 * fourteen fields in the same order, and CREATOR's callbacks route to that constructor.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 扩展信息
 *
 */
public class ExtUserInfo implements Parcelable, Initable {
    /**
     * 房间id
     */
    private long roomId;
    /**
     * 花币
     */
    @Deprecated
    private double coin;
    /**
     * 鲜花
     */
    private double bean;
    /**
     * 直播时间
     */
    private String liveTimes;
    /**
     * 直播状态
     */
    private int status;
    /**
     * 是否是vip(0:非vip，1:vip);
     */
    private int vip;
    /**
     * 星级卡
     */
    private int starCard;
    private int isLook;
    private int isGift;
    /**
     * 购买的富豪等级
     */
    private int buyRichLevel;

    private int albumCount;
    /**
     * 最近直播时间
     */
    private int lastLiveTime;
    /**
     * 个人主页作品数量
     */
    private int opusCount;
    /**
     * 个人主页美图数量
     */
    private int imgCount;

    public long getRoomId() {
        return roomId;
    }

    public double getBean() {
        return bean;
    }

    public String getLiveTimes() {
        return liveTimes;
    }

    public int getStatus() {
        return status;
    }

    public int getVip() {
        return vip;
    }

    public int getStarCard() {
        return starCard;
    }

    public void setStarCard(int starCard) {
        this.starCard = starCard;
    }

    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public int getIsGift() {
        return isGift;
    }

    public int getBuyRichLevel() {
        return buyRichLevel;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int count) {
        this.albumCount = count;
    }

    public int getLastLiveTime() {
        return lastLiveTime;
    }

    public int getOpusCount() {
        return opusCount;
    }

    public void setOpusCount(int count) {
        this.opusCount = count;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        // Negative counts are ignored and the old value is kept: setImgCount(-3) changes nothing,
        // while setImgCount(0) sets the count to zero. setAlbumCount and setOpusCount have no such
        // check.
        if (imgCount >= 0)
            this.imgCount = imgCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads values back by position, so
        // adding, removing or moving a field means changing both methods alike. coin is still
        // written so that the slots after it stay aligned.
        dest.writeLong(this.roomId);
        dest.writeDouble(this.coin);
        dest.writeDouble(this.bean);
        dest.writeString(this.liveTimes);
        dest.writeInt(this.status);
        dest.writeInt(this.vip);
        dest.writeInt(this.starCard);
        dest.writeInt(this.isLook);
        dest.writeInt(this.isGift);
        dest.writeInt(this.buyRichLevel);
        dest.writeInt(this.albumCount);
        dest.writeInt(this.lastLiveTime);
        dest.writeInt(this.opusCount);
        dest.writeInt(this.imgCount);
    }

    public ExtUserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a Parcel has no field names,
     * so any mismatch would shift every later value into the wrong field.
     */
    protected ExtUserInfo(Parcel in) {
        this.roomId = in.readLong();
        this.coin = in.readDouble();
        this.bean = in.readDouble();
        this.liveTimes = in.readString();
        this.status = in.readInt();
        this.vip = in.readInt();
        this.starCard = in.readInt();
        this.isLook = in.readInt();
        this.isGift = in.readInt();
        this.buyRichLevel = in.readInt();
        this.albumCount = in.readInt();
        this.lastLiveTime = in.readInt();
        this.opusCount = in.readInt();
        this.imgCount = in.readInt();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; createFromParcel and
     * newArray only forward to fromParcel and createArray.
     */
    public static final Parcelable.Creator<ExtUserInfo> CREATOR = new Parcelable.Creator<ExtUserInfo>() {
        public ExtUserInfo fromParcel(Parcel parcel) {
            return new ExtUserInfo(parcel);
        }

        public ExtUserInfo[] createArray(int size) {
            return new ExtUserInfo[size];
        }

        @Override
        public ExtUserInfo createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ExtUserInfo[] newArray(int size) {
            return createArray(size);
        }
    };
}
