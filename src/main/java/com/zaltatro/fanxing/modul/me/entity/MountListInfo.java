/*
 * A plain Initable data holder for one mount entry. It holds ids, free days, a level limit and
 * status, image and icon paths, an swf URL, a monthly price and a speed percent, with no
 * behaviour.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class MountListInfo implements Initable {

    public int mountId; // 坐骑id
    public int freeDays; // 免费天数
    public int richLevelLimit;
    public int status;
    public String mountName;
    public String roomImage;
    public String shopImage;
    public String consumeImage;
    public String icon;
    public String swfUrl;
    public int pricePerMonth;
    public int richSpeedPercent;
}
