/*
 * Holds a user's star-level progress as public fields: current and next level values with their
 * icons, and a starValue; toString lists them all and quotes the icons.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class StarInfo implements Initable {
    public long starCurValue;
    public String starCurIcon;
    public long starNextValue;
    public String starNextIcon;
    public double starValue;

    @Override
    public String toString() {
        return "StarInfo{" +
                "starCurValue=" + starCurValue +
                ", starCurIcon='" + starCurIcon + '\'' +
                ", starNextValue=" + starNextValue +
                ", starNextIcon='" + starNextIcon + '\'' +
                ", starValue=" + starValue +
                '}';
    }
}
