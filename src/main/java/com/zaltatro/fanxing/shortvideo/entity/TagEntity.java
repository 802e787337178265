/*
 * Holds one public text string and has no behaviour.
 */
package com.zaltatro.fanxing.shortvideo.entity;

public class TagEntity {
    public String text;
}
