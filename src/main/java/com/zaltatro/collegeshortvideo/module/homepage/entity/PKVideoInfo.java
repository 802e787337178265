/*
 * Plain holder for one PK video's id, title, cover, view and like counts, and its activity.
 */
package com.zaltatro.collegeshortvideo.module.homepage.entity;

public class PKVideoInfo {
    public String id;
    public String title;
    public String cover;
    public int views;
    public int likes;
    public PKItemEntity activity;

}
