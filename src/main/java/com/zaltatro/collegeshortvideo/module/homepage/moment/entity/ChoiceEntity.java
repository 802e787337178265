/*
 * One option of a vote post, with its title, position and vote count.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 类描述：投票帖选项实体
 */

public class ChoiceEntity implements Initable {

    public String title;
    public int index;
    public int count;
}
