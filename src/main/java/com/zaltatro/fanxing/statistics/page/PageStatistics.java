package com.zaltatro.fanxing.statistics.page;

import com.zaltatro.fanxing.tag.manager.TagManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often each tab page is shown, and clears the page's "new content" tag (its red
 * point) when it is shown.
 */
public class PageStatistics {

    private static final PageStatistics INSTANCE = new PageStatistics();

    private final Map<String, Integer> showCounts = new HashMap<>();

    public static PageStatistics getInstance() {
        return INSTANCE;
    }

    private PageStatistics() {
    }

    public synchronized void onPageShow(String page) {
        if (page == null) {
            return;
        }
        Integer count = showCounts.get(page);
        showCounts.put(page, count == null ? 1 : count + 1);
        TagManager.getInstance().removeTag(page);
    }

    public synchronized int getShowCount(String page) {
        Integer count = showCounts.get(page);
        return count == null ? 0 : count;
    }
}
