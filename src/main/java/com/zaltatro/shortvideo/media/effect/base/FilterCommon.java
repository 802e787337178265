/*
 * Integer constants shared across the effect code, with no behavior of their own. Filter type ids
 * run without gaps from 0 to 23, with -1 outside that range. A second group of ids starts at 100.
 * The class also holds API result codes, a handle value and size limits.
 */
package com.zaltatro.shortvideo.media.effect.base;

@SuppressWarnings("unused")
public class FilterCommon {
    /**
     * -1 sits below the first block, so it can never equal a real filter id.
     */
    public static final int FILTER_TYPE_NO = -1;
    public static final int FILTER_TYPE_BIGFACE = 0;
    public static final int FILTER_TYPE_SAUCER_MAN = 1;
    public static final int FILTER_TYPE_SOBELEDGE = 2;
    public static final int FILTER_TYPE_MIRROR = 3;
    public static final int FILTER_TYPE_SHAKE = 4;
    public static final int FILTER_TYPE_VERTIGO = 5;
    public static final int FILTER_TYPE_SOUL = 6;
    public static final int FILTER_TYPE_70YEARS = 7;
    public static final int FILTER_TYPE_LYRIC = 8;
    public static final int FILTER_TYPE_WATERMARK = 9;
    public static final int FILTER_TYPE_YUVDATATORGBTEXTURE = 10;
    public static final int FILTER_TYPE_DISPLAY = 11;
    public static final int FILTER_TYPE_OUTPUT = 12;
    public static final int FILTER_TYPE_BEAUTY_DOUYIN = 13;
    public static final int FILTER_TYPE_BEAUTY_FACEU = 14;
    public static final int FILTER_TYPE_BEAUTY_YY = 15;
    public static final int FILTER_TYPE_4X4LOOKUP = 16;
    public static final int FILTER_TYPE_CUTTO = 17;
    public static final int FILTER_TYPE_LOOKUP = 18;
    public static final int FILTER_TYPE_BIGEYE = 19;
    public static final int FILTER_TYPE_THINFACE = 20;
    public static final int FILTER_TYPE_2DSTICKER = 21;
    public static final int FILTER_TYPE_LOGOSTICKER = 22;
    public static final int FILTER_TYPE_3DSTICKER = 23;

    /**
     * This group starts at 100, leaving a gap after 23, so the two groups cannot overlap even if
     * the first one grows a little.
     */
    public static final int FILTER_TYPE_SCREEN = 100;
    public static final int FILTER_TYPE_OESTEXTURE_TRANSFORM = 101;
    public static final int FILTER_TYPE_UNITY_TIMEEFFECT = 102;
    public static final int FILTER_TYPE_READPIXELS = 103;
    public static final int FILTER_TYPE_COPY = 104;
    public static final int FILTER_TYPE_POINT = 105;


    // 错误码定义
    public final static int API_RESULT_SUCCESS = 0; // 成功
    /**
     * Success is 0 and every error code is nonzero, so any value other than 0 means failure.
     */
    public final static int API_RESULT_PARAM_ERROR = 1; // 参数错误
    public final static int API_RESULT_NULL_POINTER = 2; // 空指针
    public final static int API_RESULT_INTERNAL_ERROR = 3; // 内部错误

    /**
     * Handle value 0 is reserved to mean no valid handle.
     */
    public final static int INVALID_API_HANDLE = 0; // 无效句柄
    public final static int MAX_PARAM_LEN = 10; // 最大参数长度
    public final static int MAX_FACE_COUNT = 5; // 最大人脸个数
    /**
     * At the upper limits, 5 faces × 106 points gives 530 feature points in one frame.
     */
    public final static int FACE_POINT_COUNT = 106; // 人脸特征点个数
}
