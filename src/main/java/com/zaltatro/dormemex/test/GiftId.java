package com.zaltatro.dormemex.test;

/**
 * Gift ids used by the test screen. The values are not contiguous, so look ids up here rather than
 * computing them.
 */
public interface GiftId {

    int LIGHT_BURST_BLUE = 120001;
    int LIGHT_BURST_YELLOW = 120002;

    int POLE_DANCE = 83;//钢管舞
    int FIREWORK_SEASON = 85;//烟花盛典
    int TANGO = 77;//探戈
    int BALLET = 61;//芭蕾舞
    int SPACESTEP = 73;//空间步
    int HIPHOP = 82;//HiPhop
    int JOY_DANCE = 135;//快乐舞步
    int HULA = 63;//草裙舞
    int NOBODY = 65;//宅舞
    int BELLY_DANCE = 66;//肚皮舞
    int TAP = 81;//踢踏舞
    int STREET_DANCE = 903;//街舞
    int TESLA = 940;//特斯拉
    int BENTLEY = 939;//宾利 对应实体礼物名称是“超跑”
    int ASTON_MARTIN = 962;//阿斯顿马丁
    int FERRARI = 41;//法拉利
    int GULF_STREAM = 47;//Gulf stream (湾流)
    int PLANE = 966;//飞机
    int WALLY_YACHTS = 941;//游艇
    int DIGITAL_ALBUM = 110001;//电子专辑
    int LOVE_TRAVEL = 957;//去旅行
    int LOVE_ROCKET = 315;//满城烟花
    int FIREWORKSTUBE = 851;//烟花
    /**
     * This has the same comment as FIREWORKSTUBE but a different id.
     */
    int SCREEN_BOMB= 353;//烟花
    int FLOWERS_RAIN = 853;//鲜花雨
    int HONGBAO_RAIN = 943;//红包雨
    int GIRL_AND_ANIM = 998;
    int LABEL = 150001;//霓虹美甲

    int GUITA = 847;//吉他/交响乐
    int PIANO = 848;//钢琴/梦里花落
    int PARTY = 850;//party/私人訂製
    int DINNER = 854;//烛光晚餐
    int ARTIST = 852;//就是歌王
    int STARRODE = 849;//保时捷紅蜘蛛
    int PK_RESULT_FAIL = 130001;
    int PK_RESULT_WIN = 130002;

    //守护标识
    int GUARD_YEAR = 250007;//年
    int GUARD_MONTH = 250008;//月
    int GUARD_SMALL = 250009;//天

    //其他反馈
    int UPGRADE_BIG = 140001;//升级1级（粗线体）
    int UPGRADE_SMALL = 140002;//升级1级（细线体）

}
