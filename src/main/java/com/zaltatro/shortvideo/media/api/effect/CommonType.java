/*
 * Defines integer codes for time effects and transition effects used by effect interfaces.
 */
package com.zaltatro.shortvideo.media.api.effect;

/**
 * 用于定义的一些常用参数，用于特效类接口等等
 * @ClassName: CommonType
 */
public class CommonType {
	/**
	 * -1 means no time effect; the effect codes run consecutively from 0 to 5.
	 */
	public static final int TIME_EFFECT_NO = -1;
	public static final int TIME_EFFECT_SOBELEDGE = 0;
	public static final int TIME_EFFECT_MIRROR = 1;
	public static final int TIME_EFFECT_SOUL = 2;
	public static final int TIME_EFFECT_SHAKE = 3;
	public static final int TIME_EFFECT_VERTIGO = 4;
	public static final int TIME_EFFECT_70YEARS = 5;
	/**
	 * Transition codes reuse the same -1 and 0 to 5 values, so an int alone does not show which
	 * group it came from.
	 */
	public static final int CUTTO_EFFECT_NO = -1;
	public static final int CUTTO_EFFECT_FADE_TYPE = 0;
	public static final int CUTTO_EFFECT_FOLD_TYPE = 1;
	public static final int CUTTO_EFFECT_WAVEGRAFFITI_TYPE = 2;
	public static final int CUTTO_EFFECT_CROSSWARP_TYPE = 3;
	public static final int CUTTO_EFFECT_RADIAL_TYPE = 4;
	public static final int CUTTO_EFFECT_PINWHEEL_TYPE = 5;
}
