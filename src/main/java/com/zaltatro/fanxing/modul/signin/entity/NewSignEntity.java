/*
 * Plain data holder for one activity entry, with its per-day gifts as nested SignActItem objects.
 * The int constants name activity-type and receive-state codes, and the class has no behaviour
 * beyond toString.
 */
package com.zaltatro.fanxing.modul.signin.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 签到列表单(作用类别表列表使用)
 */
public class NewSignEntity implements Initable {

    /**
     * H5类型的热门活动
     */
    public static final int FX_H5_ACT = 0;
    /**
     * 签到类型的热门活动
     */
    public static final int FX_SIGN_ACT = 1;

    /**
     * vip签到类型的热门活动
     */
    public static final int FX_VIP_SIGN_ACT = 2;

    /**
     * 所有签到活动均未领取
     */
    public static final int FX_CAN_NOT_RECEVIER = 0;

    /**
     * 有某天未领取
     */
    public static final int FX_NOT_RECEVIER = 1;

    /**
     * 所以签到已经全部领取
     */
    public static final int FX_HAS_RECEVIER = 2;

    /**
     * 活动ID
     */
    public String actId;
    /**
     * 活动名称
     */
    public String actName;
    /**
     * 活动类型actType == 1为签到活动actType == 0为WAP类型活动
     */
    public int actType;

    /**
     * 排序 值越大越靠前
     */
    public String showOrder;

    /**
     * 跳转链接
     */
    public String link;

    /**
     * 活动图片
     */
    public String picture_link;
    /**
     * Per-day entries of this activity; it can be null, and toString then prints null for it.
     */
    public List<SignActItem> actGiftList;
    /**
     * 未读消息条数 0为无消息 大于0为未读数量
     */
    public int unreadReminders;

    @Override
    public String toString() {
        return "NewSignEntity{" +
                "actId=" + actId +
                ", actName='" + actName + '\'' +
                ", actType=" + actType +
                ", showOrder='" + showOrder + '\'' +
                ", link='" + link + '\'' +
                ", picture_link='" + picture_link + '\'' +
                ", unreadReminders='" + unreadReminders + '\'' +
                ", actGiftList=" + actGiftList +
                '}';
    }

    /**
     * One entry of actGiftList, keyed by day, holding a receiveState code and two picture links,
     * pictureLink and receivedPictureLink.
     */
    public static class SignActItem implements Initable{
        public int day;
        public int secondOrderValue;
        public String secondOrderName;
        public String pictureLink;
        public int receiveState;
        public String receivedPictureLink;

        @Override
        public String toString() {
            return "SignActItem{" +
                    "day=" + day +
                    ", secondOrderValue=" + secondOrderValue +
                    ", secondOrderName='" + secondOrderName + '\'' +
                    ", pictureLink='" + pictureLink + '\'' +
                    ", receiveState=" + receiveState +
                    ", receivedPictureLink='" + receivedPictureLink + '\'' +
                    '}';
        }
    }

}
