/*
 * Groups a list of Singer objects under one title string.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class SingerCatalogGroupEntity implements Initable {

    public String title;
    public List<Singer> singers;
}
