/*
 * Service2 contract for the state one player screen needs: how it was opened (source, statistics
 * source, intent, request data), the video list with its current index and paging flags, and
 * per-video settings such as comment target, download and costar flags. List and index are held
 * together, so reads such as getOpusInfo() and getVideoId() follow the index given to
 * setCurrentIndex.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

import android.content.Intent;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Source value read by isRecommendList, isIndependentPlay and getSourceType; in
     * PlayerCacheImpl it starts at -1.
     */
    int getFrom();

    void setFrom(int from);

    /**
     * 分类id
     */
    void setSubCategoryId(int cid);

    /** 评论id **/
    String getCommentId();

    /**
     * 评论类型
     */
    String getCommentType();

    void setCommentInfo(String commentType, String commentId);

    /** 当前position **/
    void setCurrentIndex(int index);

    /**
     * Id of the current item; PlayerCacheImpl returns an empty string when the index points
     * outside the list.
     */
    String getVideoId();

    int getCurrentIndex();

    // 请求

    void setRequest(Object request);

    @SuppressWarnings("rawtypes")
    Object getRequest();

    /**
     * 添加视频列表，isClear 为 true 时先清空
     */
    @SuppressWarnings("rawtypes")
    void setOpusList(List opusList, boolean isClear);

    /**
     * 移除视频列表中的某个视频
     */
    void removeOpusById(String opusId);

    /** 返回当前视频列表 **/
    ArrayList<OpusInfo> getOpusList();

    /** 返回当前选中的视频 **/
    OpusInfo getOpusInfo();

    /**
     * PlayerCacheImpl returns null when index is outside the list.
     */
    OpusInfo getOpusInfo(int index);

    OpusInfo getOpusInfo(String opusId);
    
    /**
     * Decided by indexOf: an item not in the list gives -1, which equals size minus 1 only for an
     * empty list.
     */
    boolean isLastOpus(OpusInfo data);

    /**
     * Merges opus into the stored item only when both share an id; a mismatched id or an
     * out-of-range position changes nothing.
     */
    void updateOpusInfo(int position, OpusInfo opus);

    void setPageIndex(int pageIndex);

    /**
     * list总体的哪一页
     */
    int getPageIndex();

    /**
     * 当前页list是否还有更多
     */
    boolean hasNextPage();

    void setHasNextPage(boolean hasNext);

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


    /**
     * 请求列表的页码，OpusLoader 请求下一页时加 1
     */
    int getPage();

    void setPage(int page);

    /**
     * 记下已发出过一次列表请求
     */
    void markRequested();

    /**
     * Set only through markRequested; this contract has no method that clears it.
     */
    boolean isRequested();

    /**
     * 没有更多数据
     */
    boolean isNoMoreData();

    /**
     * 播放状态，切换视频时为 8
     */
    void setState(int state);

    int getState();

    /**
     * 来源为推荐流（100、109、111）
     */
    boolean isRecommendList();

    /**
     * 播放器是单独打开的页面，而不是首页推荐流里的一页
     */
    boolean isIndependentPlay();

    /**
     * 宿主页面下方有导航栏
     */
    boolean hasBottomBar();

    /**
     * 页面来源，评论与点赞上报用
     */
    int getSourceType();

    /**
     * 当前视频作者的酷狗id
     */
    long getAuthorKugouId();

    /**
     * 是否允许合演
     */
    boolean isCostarEnabled();

    void setCostarEnabled(boolean costarEnabled);

    /**
     * 下载中不可再次下载
     */
    boolean isDownloadLocked();

    void setDownloading(boolean downloading);

    /**
     * 视频下架时是否退出播放：只有这一个视频时退出，否则播放下一个
     */
    boolean shouldExitOnRemoval(OpusInfo opusInfo);

    /**
     * 附带在评论里的来源信息
     */
    String getExtraInfo();

    void setRequestData(Parcelable requestData);

    Parcelable getRequestData();

    void setInitialized(boolean initialized);

    boolean isInitialized();

    Intent getIntent();

    void setIntent(Intent intent);
}
