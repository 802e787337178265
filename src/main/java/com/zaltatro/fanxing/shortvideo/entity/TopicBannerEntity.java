/*
 * Banner data: id, title and pic. The class has getters but no setters, so nothing in it assigns
 * the fields.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 话题专区的一个横幅，点击打开 id 对应的话题
 */
public class TopicBannerEntity implements Initable {
    private String id;
    private String title;
    private String pic;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
