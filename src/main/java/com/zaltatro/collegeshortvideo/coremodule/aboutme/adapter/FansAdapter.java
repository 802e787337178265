package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

/**
 * Rows of the fans list and of the follow list that shares its page.
 */
public class FansAdapter extends FansListAdapter {
    private boolean followList;
    private boolean headerEnabled = true;

    public void setShowFollowButton(boolean show) {
        setFollowEnabled(show);
        setHostState(show);
    }

    public void setFollowList(boolean followList) {
        this.followList = followList;
    }

    public boolean isFollowList() {
        return followList;
    }

    /**
     * Whether the page shows a header above the rows; the follow list turns it off.
     */
    public void setHeaderEnabled(boolean enabled) {
        this.headerEnabled = enabled;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }
}
