/*
 * Holds a public list of TopicEntity in data, with no logic.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class TopicResponse implements Initable {

    public List<TopicEntity>  data;

}
