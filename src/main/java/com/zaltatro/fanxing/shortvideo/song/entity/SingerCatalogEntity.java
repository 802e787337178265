/*
 * Holds a catalog entry's name, a string area type and an integer sex type.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class SingerCatalogEntity implements Initable {

    public String name;
    public String area_type;
    public int sex_type;

}
