/*
 * Holds a user's rich-level progress: the current and next level values with their icons, plus a
 * richValue, exposed both as public fields and through getters.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class RichInfo implements Initable {
    public long richCurValue;
    public String richCurIcon;
    public long richNextValue;
    public String richNextIcon;
    public double richValue;

    public long getRichCurValue() {
        return richCurValue;
    }

    public String getRichCurIcon() {
        return richCurIcon;
    }

    public long getRichNextValue() {
        return richNextValue;
    }

    public String getRichNextIcon() {
        return richNextIcon;
    }

    public double getRichValue() {
        return richValue;
    }

    /**
     * Quotes the two icon strings; a null icon prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "RichInfo{" +
                "richCurValue=" + richCurValue +
                ", richCurIcon='" + richCurIcon + '\'' +
                ", richNextValue=" + richNextValue +
                ", richNextIcon='" + richNextIcon + '\'' +
                ", richValue=" + richValue +
                '}';
    }
}
