/*
 * Maps a flag to a pair of codes: true gives maleCode 1 and femaleCode 0, while false gives
 * maleCode 0 and femaleCode 2.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

public class SexCode {
	public int maleCode = 0;
	public int femaleCode = 0;

	public SexCode(boolean supportBoy) {
		if (supportBoy) {
			maleCode = 1;
		}
		femaleCode = !supportBoy ? 2 : 0;
	}
}
