/*
 * Holds the header data of a ranking result as public fields. BGRankListEntity and
 * RankDetailSource carry it around, and it has no behaviour.
 */
package com.zaltatro.collegeshortvideo.module.rank.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class BGRankInfo implements Initable {
    public int can_save;
    public String backgroud_img;
    public int god_votes;
    public String img;
    public String nickname;
    public String pic;
    public String ranking;
    public String rules;
    public String rules_desc;
    public String tips;
    public int is_match;
    public String rank_time;
}
