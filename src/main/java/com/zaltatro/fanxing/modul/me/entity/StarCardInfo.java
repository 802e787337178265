/*
 * An Initable data holder that combines a per-unit price and rule text with lists of card entries,
 * VIP power entries and VIP price entries. The nested card entity carries a template id, cost,
 * count and name.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class StarCardInfo implements Initable {

    public int perPrice;
    public String cardRule;

    public List<cardInfoItemEntity> cardInfo;

    public List<VipPowerItemEntity> vipPower;

    public List<VipPriceItemEntity> vipPrice;

    public static class cardInfoItemEntity implements Initable {
        public int tplId;
        public int cost;
        public int num;
        public String name;

    }
}
