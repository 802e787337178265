/*
 * Holds one photo's id, name, URLs and discuss count, which starts at -1.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class PhotoInfo implements Initable {
    public int photoId;
    public String photoName;
    public String url;
    public String urlThumb;
    public int discussCount = -1;
}
