package com.zaltatro.fanxing.core.modul.user.entity;

/**
 * A picture on the device that the user may choose.
 */
public class ImageInfo {
    public String path;
    public String imageName;
    public String size;
}
