package com.zaltatro.fanxing.shortvideo.search.event;

/**
 * Puts a keyword into the search box; source says where it came from (see SearchPresenter's
 * SOURCE_ constants).
 */
public class KeywordEvent {
    public final String keyword;
    public final int source;

    public KeywordEvent(String keyword, int source) {
        this.keyword = keyword;
        this.source = source;
    }
}
