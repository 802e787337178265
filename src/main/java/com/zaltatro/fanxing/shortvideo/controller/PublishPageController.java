package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The page part of publishing a wish video: the wish's title and the cover shown for it.
 */
public interface PublishPageController {

    String getWishTitle();

    /**
     * Shows the cover taken from the recorded video.
     */
    void loadCover();

    /**
     * The publish state of the video changed.
     */
    void onPublishStateChanged();
}
