/*
 * Maps animation ids to animation kinds. getType asks GiftDownloadManager for the gift type id of
 * an animation id and switches it to the constant carrying that value, falling back to NULL.
 * isSupportAnimType checks a raw type value against the 1 to 18 range, which covers every constant
 * except NULL.
 */
package com.zaltatro.dormemex.core;

import com.zaltatro.dormemex.GiftDownloadManager;

/**
 * 动画类型.
 * 
 */
public enum AnimType {
	NULL(-1),
	LOVEROCKET(1),// 爱心火箭
	GENERICANIM(2),// 一般动效
	FIREWORKSEASON(3),// 烟花季
	FLOWERSRAIN(4),// 花花雨
	DANCE(5),// 舞蹈类
	SCREENBOMB(6),// 屌丝炸弹
	CAR(7),	    // 车
	SHIP(8),    // 游艇
	PLANE(9),   // 飞机
    LOVE_TRAVEL(10),// 爱心环球之旅
    DIGITAL_ALBUM(11),// 专辑
    LIGHTBURST(12),// 爆光外发
    PKRESULT(13),// pk结果动画
    AVATAR_DANCE(14),// 交友舞会
	UPGRADE_BIG(15),// 豪气传奇.用户
	UPGRADE_SMALL(16),// 贵族
	LABEL(17),// 标签
	SVGA_ANIM(18); // svga动效

	int mValue;

	private AnimType(int value) {
		this.mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * E.g. a type id of 7 gives CAR, while 0 or 19 gives NULL.
	 */
	public static AnimType getType(int animId) {
		int giftTypeId = GiftDownloadManager.getInstance().getGiftTypeId(animId);
		AnimType animType;

		switch (giftTypeId) {
		case 1:
			animType = AnimType.LOVEROCKET;
			break;
		case 2:
			animType = AnimType.GENERICANIM;
			break;
		case 3:
			animType = AnimType.FIREWORKSEASON;
			break;
		case 4:
			animType = AnimType.FLOWERSRAIN;
			break;
		case 5:
			animType = AnimType.DANCE;
			break;
		case 6:
			animType = AnimType.SCREENBOMB;
			break;
		case 7:
			animType = AnimType.CAR;
			break;
		case 8:
			animType = AnimType.SHIP;
			break;
		case 9:
			animType = AnimType.PLANE;
			break;
		case 10:
			animType = AnimType.LOVE_TRAVEL;
			break;
		case 11:
			animType = AnimType.DIGITAL_ALBUM;
			break;
		case 12:
			animType = AnimType.LIGHTBURST;
			break;
		case 13:
			animType = AnimType.PKRESULT;
			break;
		case 14:
			animType = AnimType.AVATAR_DANCE;
			break;
		case 15:
			animType = AnimType.UPGRADE_BIG;
			break;
		case 16:
			animType = AnimType.UPGRADE_SMALL;
			break;
		case 17:
			animType = AnimType.LABEL;
			break;
        case 18:
            animType = AnimType.SVGA_ANIM;
            break;
		default:
			animType = AnimType.NULL;
			break;
		}

		return animType;
	}

	public static boolean isSupportAnimType(int animType) {
		boolean isSupport = true;
		// The bounds must track the highest constant; a constant with value 19 would need this
		// limit raised and a case added in getType.
		if (animType < 1 || animType > 18) {
			isSupport = false;
		}
		return isSupport;
	}
}
