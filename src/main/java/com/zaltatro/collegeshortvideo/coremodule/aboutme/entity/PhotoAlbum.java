package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * Holds one image url and nothing else.
 */
public class PhotoAlbum implements Initable {
    public String url;
}
