/*
 * Gift counts that form a special set; calcType maps exactly 50, 99, 100, 300, 520, 1314, 3344,
 * 6666 or 9999 to its constant.
 */
package com.zaltatro.fanxing.core.glgift.data;

public enum GiftSetType {
    TYPE_NONE,      //无效
    TYPE_50,
    TYPE_99,
    TYPE_100,
    TYPE_300,
    TYPE_520,
    TYPE_1314,
    TYPE_3344,
    TYPE_6666,
    TYPE_9999;

    public static GiftSetType calcType(int giftCount) {
        // Any other count, such as 0, 51 or 10000, gives TYPE_NONE.
        return giftCount == 50
                ? GiftSetType.TYPE_50
                : giftCount == 99
                ? GiftSetType.TYPE_99
                : giftCount == 100
                ? GiftSetType.TYPE_100
                : giftCount == 300
                ? GiftSetType.TYPE_300
                : giftCount == 520
                ? GiftSetType.TYPE_520
                : giftCount == 1314
                ? GiftSetType.TYPE_1314
                : giftCount == 3344
                ? GiftSetType.TYPE_3344
                : giftCount == 6666
                ? GiftSetType.TYPE_6666
                : giftCount == 9999
                ? GiftSetType.TYPE_9999
                : TYPE_NONE;
    }
}
