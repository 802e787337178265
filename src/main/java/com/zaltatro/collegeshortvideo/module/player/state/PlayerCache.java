package com.zaltatro.collegeshortvideo.module.player.state;

import android.content.Intent;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the video list, the current index into it, paging flags and the parameters the player was
 * opened with.
 */
public interface PlayerCache extends Service2 {

    /**
     * 统计来源
     */
    int getStatisticsFrom();

    void setStatisticsFrom(int statisticsFrom);

    /**
     * 是否直接播放
     */
    boolean isAutoPlay();

    void setAutoPlay(boolean autoPlay);

    /**
     * 请求最新列表还是热门
     */
    void setRequestHotList(boolean requestHotList);

    int getFromWhere();

    void setFromWhere(int fromWhere);

    /**
     * 分类id
     */
    void setCategoryId(int cid);

    /** 评论id **/
    String getCommentId();

    /**
     * 评论类型
     */
    String getCommentType();

    void setComment(String commentType, String commentId);

    /** 当前position **/
    void setIndex(int index);

    String getCurrentOpusId();

    int getIndex();

    // 请求

    void setRequest(Object request);

    /**
     * Returns whatever was last passed to setRequest; callers cast it themselves.
     */
    @SuppressWarnings("rawtypes")
    Object getRequest();

    /**
     * 添加视频列表，isClear 为 true 时先清空
     */
    @SuppressWarnings("rawtypes")
    void addOpusList(List opusList, boolean isClear);

    /**
     * 移除视频列表中的某个视频
     */
    void removeOpus(String opusId);

    /** 返回当前视频列表 **/
    ArrayList<OpusInfo> getOpusList();

    /** 返回当前选中的视频 **/
    OpusInfo getCurrentOpus();

    /**
     * An index outside the list gives null instead of throwing.
     */
    OpusInfo getOpusAt(int index);

    OpusInfo getOpusById(String opusId);
    
    /**
     * True when the given item sits at the last position of the list.
     */
    boolean isLastOpus(OpusInfo data);

    void updateOpus(int position, OpusInfo opus);

    void setPageIndex(int pageIndex);

    /**
     * list总体的哪一页
     */
    int getPageIndex();

    /**
     * 当前页list是否还有更多
     */
    boolean hasNext();

    void setHasNext(boolean hasNext);

    String getFollowVideoId();

    void setFollowVideoId(String followVideoId);

    void setUserId(int userId);

    /**
     * 用户uid
     */
    int getUserId();

    /**
     * 时间戳
     */
    void setTimestamp(long timestamp);

    /**
     * 话题id
     */
    void setTopicId(String topicId);

    void setCanUnlike(boolean canUnlike);

    /**是否为下载页面的视频**/
    boolean isDownloadVideo();

    void setDownloadVideo(boolean isDownloadVideo);

	/**
	 * 是否静音
	 */
	boolean isSilent();

	/**
	 * 当前序号是否为列表最后一项（且不是第一项）
	 */
	boolean isLastItem();


    Intent getIntent();

    void setIntent(Intent intent);
}
