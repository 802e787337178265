/*
 * A title and content pair for one VIP privilege line, listed by VipInfo and StarCardInfo.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class VipPowerItemEntity implements Initable {
	public String title; // 标题
	public String content; // 内容
}
