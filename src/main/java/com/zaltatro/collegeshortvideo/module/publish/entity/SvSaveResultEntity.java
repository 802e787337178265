/*
 * Data holder with an int status and four public strings (id, title, list_cover, nick_name) that
 * start empty rather than null.
 */
package com.zaltatro.collegeshortvideo.module.publish.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class SvSaveResultEntity implements Initable {
    public int status;
    public String id = "";
    public String title = "";
    public String list_cover = "";
    public String nick_name = "";
}
