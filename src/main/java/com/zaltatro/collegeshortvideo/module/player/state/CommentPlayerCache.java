package com.zaltatro.collegeshortvideo.module.player.state;

/**
 * Player state for a comment list outside the player (moments, expressions): the comments belong
 * to a target, a category such as "1" for videos together with the target's id, and go to the
 * comment dialogs in place of the video the player would hold.
 */
public class CommentPlayerCache extends PlayerCacheImpl {
    private String category = "";
    private String targetId = "";
    private long authorId;

    /**
     * The comments shown are those of targetId in category.
     */
    public void setCommentTarget(String category, String targetId) {
        this.category = category;
        this.targetId = targetId;
    }

    public String getCategory() {
        return category;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    /**
     * The page the list is on (137 to 139 for the moment lists), reported with comments and likes
     * as their source.
     */
    public void setPageSource(int pageSource) {
        setFrom(pageSource);
    }

    @Override
    public String getVideoId() {
        return targetId;
    }

    @Override
    public String getCommentType() {
        return category;
    }

    @Override
    public long getAuthorKugouId() {
        return authorId;
    }
}
