/*
 * One VIP price option: a month count, a price and a float discount. VipInfo and StarCardInfo keep
 * lists of these.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class VipPriceItemEntity implements Initable {
	public int month; // 开通月数
	public int price;
	public float discont; // 折扣
}
