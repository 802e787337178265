package com.zaltatro.collegeshortvideo.module.player.state;

/**
 * The comment state of a moment list, which keeps one for its comment list and reply input.
 */
public class DefaultCommentPlayerCache extends CommentPlayerCache {
}
