/*
 * An Initable and Serializable data holder for VIP details. Its two lists hold VipPriceItemEntity
 * and VipPowerItemEntity, so standard Java serialization of it also needs those element objects to
 * be serializable.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.io.Serializable;
import java.util.List;

public class VipInfo implements Initable, Serializable {

    public String name; // VIP标识名
    public String vipInfo; // VIP说明
    public String msg;
    public int mountId; // 专属坐骑mountId
    public int starNum;
    public int richLevelLimit;
    public int overRoomLimit;
    public int cloaking;
    public List<VipPriceItemEntity> vipPrice;
    public List<VipPowerItemEntity> vipPower;
}
