/*
 * Holder for one saved draft: the recording session plus the owner, creation time, draft file path
 * and cover path. Getters and setters read and write the fields with no checks, so any of them may
 * be null or zero until set.
 */
package com.zaltatro.fanxing.shortvideo.draft.entity;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/**
 * 草稿箱中的一条草稿，以 json 形式保存在会话目录下的 "<sessionId>.draft" 文件里
 */
public class VideoDraft {

    /**
     * The recorded session that the draft restores; it stays null until setSession is called.
     */
    private RecordSession session;

    /**
     * 草稿所属用户
     */
    private long userId;

    /**
     * 草稿创建时间，草稿箱按它从新到旧排序
     */
    private long createTime;

    /**
     * 草稿文件路径，第一次保存时生成
     */
    private String path;

    /**
     * 封面缩略图路径
     */
    private String coverPath;

    public RecordSession getSession() {
        return session;
    }

    public void setSession(RecordSession session) {
        this.session = session;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public String toString() {
        // Leaves out the session and coverPath, so a logged draft shows only the owner, the time
        // and the path.
        return "VideoDraft{userId=" + userId + ", createTime=" + createTime + ", path='" + path + "'}";
    }
}
