/*
 * Carries one splash-screen item. It holds a link type that chooses what the item leads to,
 * live-room stream and screen-mode settings, a start and end time, a remote image URL and a local
 * file path. Parcelable support writes and reads all eighteen fields in one fixed order, so the
 * item can cross component boundaries. Elsewhere it is built with the no-argument constructor and
 * setters. isAllowFullScreen and isLiveRoomType turn the stored codes into decisions.
 */
package com.zaltatro.fanxing.splash.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class SplashImageEntity implements Parcelable, Initable {

    /* -- ----- 链接类型 ----- 	 */
    public static final int TYPE_NONE = 1;                    	// 默认
    /**
     * Values for type. isLiveRoomType counts only 2 and 5 as live rooms.
     */
    public static final int TYPE_STAR_RECOMMEND = 2;                    	// 星光推荐页
    public static final int TYPE_ACT_EXPAND = 3;                    		// 活动拓展页
    public static final int TYPE_KUGOULIVE_CONCERT = 4;                    	// 酷狗直播间，演唱会
    public static final int TYPE_MOBILE_LIVE = 5;                   	 // 手机直播间
    public static final int TYPE_KUGOULIVE_CHATROOM = 6;          //新版本的酷狗聊天室
    public static final int TYPE_KUGOULIVE_CONCERT_NEW = 7;   //新版本的酷狗直播间，演唱会
    public static final int TYPE_SHORTVIDEO_TOPIC = 9;              //短视频话题聚合版
    public static final int TYPE_SHORTVIDEO_RECOMMEND = 10;     //短视频聚合版
    public static final int TYPE_SHORTVIDEO_PLAY = 11;                 //打开短视频推荐页
    public static final int TYPE_SHORTVIDEO_H5 = 12;                    //打开内部浏览器
    public static final int TYPE_SHORTVIDEO_MUSIC_COLLECTION = 13;    //打开音乐收藏页

    /* -- -----开屏直播间流类型 	 */
    public static final int STREAMTYPE_SUPER_DEFINITION = 2;  //超清
    /**
     * Values for streamType. isAllowFullScreen accepts only 2.
     */
    public static final int STREAMTYPE_HIGH_DEFINITION = 1;  //高清
    public static final int STREAMTYPE_ORDINARY_DEFINITION = 0;  //普清

    /* -- -----开屏直播间屏幕模式 	 */
    public static final int LIVEMODE_SINGLE_SCREEN = 0;  //单屏
    /**
     * Values for liveMode. isAllowFullScreen accepts only single screen.
     */
    public static final int LIVEMODE_LEFTRIGHT_SCREEN = 1; //左右屏
    public static final int LIVEMODE_BIGSMALL_SCREEN = 2; //大小屏

    private long id;

    private int isPk;   //是否是PK

    /**
     * 开屏直播间流类型--默认超清
     */
    private int streamType = 2;

    /**
     * 开屏直播间屏幕模式--默认单屏
     */
    private int liveMode = 0;


    /**
     * 是否已使用
     */
    private int isUsed;

    /**
     * 是否广告能点击
     */
    private int clickable;

    /**
     * 是否是接访间(0: 否，1: 是)
     */
    private int isInterviewRoom;


    /**
     * 直播间id
     */
    private long roomId;

    /**
     * 链接地址
     */
    private String activityUrl;

    /**
     * 演唱会id
     */
    private long concertId;

    /**
     * 演唱会类型
     */
    private int concertType;

    private long kugouId;

    /*
     * 图片url地址
     */
    private String imgPath;

    /**
     * 标题
     */
    private String title;

    /**
     * 链接类型
     */
    private int type;

    /**
     * 本地文件路径
     */
    private String localFilePath;

    /**
     * Leaves every field at its Java default, except streamType at 2 and liveMode at 0. A freshly
     * built entity therefore reports isAllowFullScreen as true until either value is set.
     */
    public SplashImageEntity() {
    }

    public int getIsPk() {
        return isPk;
    }

    public void setIsPk(int isPk) {
        this.isPk = isPk;
    }

    /**
     * The write order must match the read order in the Parcel constructor field for field. Adding
     * or reordering a field on one side only shifts every later read.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(isUsed);
        out.writeInt(isInterviewRoom);
        out.writeInt(clickable);
        out.writeLong(roomId);
        out.writeInt(streamType);
        out.writeInt(liveMode);
        // writeString accepts null, so unset strings come back as null on the reading side.
        out.writeString(activityUrl);
        out.writeLong(concertId);
        out.writeLong(kugouId);
        out.writeString(imgPath);
        out.writeString(title);
        out.writeInt(type);
        out.writeString(localFilePath);
        // startTime and endTime are declared near the end of the class but travel in this slot.
        // Only the order here and in the Parcel constructor matters.
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeInt(isPk);
        out.writeInt(concertType);
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents, such as file descriptors, in the parceled form.
        return 0;
    }

    /**
     * The field initializers for streamType and liveMode run first and are then overwritten by the
     * parceled values. Copies therefore keep the sender's settings, not the defaults.
     */
    protected SplashImageEntity(Parcel in) {
        id = in.readLong();
        isUsed = in.readInt();
        isInterviewRoom = in.readInt();
        clickable = in.readInt();
        roomId = in.readLong();
        streamType = in.readInt();
        liveMode = in.readInt();
        activityUrl = in.readString();
        concertId = in.readLong();
        kugouId = in.readLong();
        imgPath = in.readString();
        title = in.readString();
        type = in.readInt();
        localFilePath = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        isPk = in.readInt();
        concertType = in.readInt();
    }

    /**
     * Parcel unmarshalling locates this factory by the public static field name CREATOR, so the
     * name must stay as it is.
     */
    public static final Creator<SplashImageEntity> CREATOR = new Creator<SplashImageEntity>() {

        @Override
        public SplashImageEntity[] newArray(int size) {
            // Returns an array of nulls that the framework fills when it reads a typed array.
            return new SplashImageEntity[size];
        }

        @Override
        public SplashImageEntity createFromParcel(Parcel in) {
            return new SplashImageEntity(in);
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public int getIsInterviewRoom() {
        return isInterviewRoom;
    }

    public void setIsInterviewRoom(int isInterviewRoom) {
        this.isInterviewRoom = isInterviewRoom;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getLiveMode() {
        return liveMode;
    }

    public void setLiveMode(int liveMode) {
        this.liveMode = liveMode;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getConcertId() {
        return concertId;
    }

    public void setConcertId(long concertId) {
        this.concertId = concertId;
    }

    public int getConcertType() {
        return concertType;
    }

    public void setConcertType(int concertType) {
        this.concertType = concertType;
    }

    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long starTime) {
        this.startTime = starTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * For example, streamType 2 with liveMode 0 gives true. High definition (1) or the left-right
     * mode (1) gives false.
     */
    public boolean isAllowFullScreen() {
        return streamType == STREAMTYPE_SUPER_DEFINITION && liveMode == LIVEMODE_SINGLE_SCREEN;
    }

    /**
     * Concert and chatroom types 4, 6 and 7 do not count here, even though they also refer to live
     * rooms.
     */
    public boolean isLiveRoomType() {
        return type == TYPE_STAR_RECOMMEND || type == TYPE_MOBILE_LIVE;
    }
}
