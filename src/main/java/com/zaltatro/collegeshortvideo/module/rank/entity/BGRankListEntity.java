/*
 * Groups a status and error code, an error message, a count, the BGRankInfo header and the
 * BGRankVideoEntity rows of one ranking result.
 */
package com.zaltatro.collegeshortvideo.module.rank.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class BGRankListEntity implements Initable {
    public BGRankInfo info;
    public int status;
    public int error_code;
    public String error_msg;
    public int data_count;
    public List<BGRankVideoEntity> data;
}
