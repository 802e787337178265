/*
 * Bundles a singer list with section letters and a map from String keys to Integer values.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import java.util.HashMap;
import java.util.List;

public class SingerIndex {

    public List<Singer> singers; //歌手列表
    public String[] letters; //section索引
    public HashMap<String, Integer> sectionIndexMap; //section索引
}
