/*
 * Describes one audio tag with an id, name, icon string and integer type, all public fields that
 * default to null or 0.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class AudioCatalog implements Initable {
    /**
     * 标签ID
     */
    public String tag_id;
    /**
     * 标签名称
     */
    public String tag_name;
    /**
     * 标签图标
     */
    public String ico;
    /**
     * 标签类型
     */
    public int tag_type;

}
