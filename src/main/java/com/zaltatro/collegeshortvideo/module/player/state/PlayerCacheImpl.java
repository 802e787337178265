/*
 * Keeps one player screen's state in plain fields with no locking. The central pair is opusList
 * and index: setOpusList appends or replaces items, and removeOpusById deletes one and moves index
 * so it keeps pointing at the same or a neighbouring item. Current-item reads go through
 * getOpusInfo(int), which turns out-of-range positions into null. The source value from setFrom
 * drives isRecommendList, isIndependentPlay, hasBottomBar and getSourceType.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * setIndex does not check bounds; reads go through getOpusInfo(int), which returns null for an index
 * outside the list.
 */
public class PlayerCacheImpl implements PlayerCache {
    
    private int index; // 列表的序号

    /**
     * Starts true, so a fresh cache reports more pages and isNoMoreData is false until
     * setHasNextPage(false).
     */
    private boolean hasNext = true; // list分页 是否还有下一页

    /**
     * -1 means no source has been set yet; it matches none of the values isRecommendList tests.
     */
    private int fromWhere = -1;

    private Object request;

    /**
     * Created in the constructor and handed out directly by getOpusList, so callers that change
     * the returned list change this cache.
     */
    private ArrayList<OpusInfo> opusList;


    private boolean autoPlay = false;

    private String followVideoId;

    private boolean requestHotList;

    private int userId;

    private String topicId;

    private long timestamp;

    private int categoryId;

    /**
     * The comment target defaults to empty strings, so getCommentId and getCommentType return ""
     * rather than null before setCommentInfo.
     */
    private String commentIdDefault = "";
    private String commentTypeDefault = "";

    private boolean canUnlike = false;

    private boolean silent = false;

    private int pageIndex;
    
    private int reserved = 0;

    private boolean downloadVideo;

    private int statisticsFrom;
    
    private Intent intent;

    /**
     * Separate from pageIndex; each has its own setter and nothing here ties the two together.
     */
    private int page;

    private boolean requested;

    private int state;

    private boolean costarEnabled = true;

    private boolean downloading;

    private Parcelable requestData;

    private boolean initialized;
    
    public PlayerCacheImpl() {
        opusList = new ArrayList<OpusInfo>();
    }

    @Override
    public void setStatisticsFrom(int statisticsFrom) {
        this.statisticsFrom = statisticsFrom;
    }

    @Override
    public int getStatisticsFrom() {
        return statisticsFrom;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setSubCategoryId(int cid) {
        this.categoryId = cid;
    }

    @Override
    public String getCommentId() {
        return commentIdDefault;
    }

    @Override
    public String getCommentType() {
        return commentTypeDefault;
    }

    @Override
    public void setCommentInfo(String commentType, String commentId) {
        this.commentTypeDefault = commentType;
        this.commentIdDefault = commentId;
    }

    @Override
    public void setCurrentIndex(int index) {
        this.index = index;
    }

    @Override
    public String getVideoId() {
        OpusInfo opusInfo = getOpusInfo();
        // Empty string, not null, when the index is out of range or the list is empty.
        return opusInfo != null ? opusInfo.getId() : "";
    }

    @Override
    public int getCurrentIndex() {
        return index;
    }

    @Override
    public void setFrom(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    @Override
    public int getFrom() {
        return fromWhere;
    }

    @Override
    public void setRequest(Object request) {
        this.request = request;
    }

    @Override
    public Object getRequest() {
        return request;
    }

    /**
     * With isClear false, list is appended after the existing items. index is left unchanged in
     * both cases, so replacing the list keeps the old position. A null list only clears when
     * isClear is true, and otherwise does nothing.
     */
    @Override
    public void setOpusList(List list, boolean isClear) {
        if (isClear) {
            opusList.clear();
        }
        if (list != null) {
            opusList.addAll(list);
        }
        
    }

    @Override
    public void removeOpusById(String opusId) {
        // Finds the first item whose id equals opusId (TextUtils.equals treats two nulls as
        // equal); null entries are passed over.
        int delPosition = -1;
        for (int i = 0; i < opusList.size(); i++) {
            OpusInfo opusInfo = opusList.get(i);
            if (opusInfo != null && TextUtils.equals(opusInfo.id, opusId)) {
                delPosition = i;
                break;
            }
        }

        if (delPosition >= 0) {
            opusList.remove(delPosition);
        }
        
        // Removing an item before the current one shifts the current item down: for list [a,b,c]
        // at index 2, removing a gives index 1, still pointing at c.
        if (delPosition >= 0 && index > delPosition) {
            index--;
        }
        // Clamps after the last item is removed. An emptied list leaves index at -1, for which
        // getOpusInfo(int) returns null.
        if (index > opusList.size() - 1) {
            index = opusList.size() - 1;
        }
    }

    @Override
    public ArrayList<OpusInfo> getOpusList() {
        return opusList;
    }

    @Override
    public OpusInfo getOpusInfo() {
        return getOpusInfo(index);
    }

    @Override
    public OpusInfo getOpusInfo(int index) {
        OpusInfo opusInfo = null;
        if (opusList != null && index >= 0 && index < opusList.size()) {
            opusInfo = opusList.get(index);
        }
        return opusInfo;
    }

    @Override
    public OpusInfo getOpusInfo(String opusId) {
        OpusInfo opusInfo = null;
        if (opusList != null) {
            for (OpusInfo item : opusList) {
                // Matches with item.id.equals, so list entries and their ids must be non-null
                // here; the first match wins and an absent id gives null.
                if (item.id.equals(opusId)) {
                    opusInfo = item;
                    break;
                }
            }
        }
        return opusInfo;
    }

    @Override
    public boolean isLastOpus(OpusInfo opus) {
        return opusList != null && opusList.indexOf(opus) == opusList.size() - 1;
    }

    @Override
    public void updateOpusInfo(int position, OpusInfo opus) {
        if (opusList == null
                || position < 0
                || position >= opusList.size()) {
            return;
        }
        // The stored item is updated in place rather than replaced, so references to it held
        // elsewhere see the new data; it is then marked as cached.
        OpusInfo old = opusList.get(position);
        if (old != null
                && opus != null
                && old.getId().equals(opus.getId())) {
            old.updateInfo(opus);
            old.setHasCache(true);
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean hasNextPage() {
        return hasNext;
    }

    @Override
    public void setHasNextPage(boolean hasNext) {
        this.hasNext = hasNext;
    }

    @Override
    public String getFollowVideoId() {
        return followVideoId;
    }

    @Override
    public void setFollowVideoId(String followVideoId) {
        this.followVideoId = followVideoId;
    }

    @Override
    public void setRequestHotList(boolean isRequestHotList) {
        this.requestHotList = isRequestHotList;
    }

    @Override
    public void setUserId(int uid) {
        this.userId = uid;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setCanUnlike(boolean canUnlike) {
        this.canUnlike = canUnlike;
    }

    @Override
    public boolean isDownloadVideo() {
        return downloadVideo;
    }

    @Override
    public void setDownloadVideo(boolean isDownloadVideo) {
        this.downloadVideo = isDownloadVideo;
    }

	@Override
	public boolean isSilent() {
		return silent;
	}

	@Override
	public boolean isLastItem() {
		// Example: size 3 with index 2 gives true; a single-item list with index 0 gives false
		// because index 0 is excluded; an empty list gives size-1 = -1, which is true only if
		// index is -1.
		int size = getOpusList() == null ? 0 : getOpusList().size();
        return getCurrentIndex() == (size - 1) && getCurrentIndex() != 0;
	}

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void markRequested() {
        // Nothing in this class resets it, so it stays true for the life of the cache.
        requested = true;
    }

    @Override
    public boolean isRequested() {
        return requested;
    }

    @Override
    public boolean isNoMoreData() {
        // Just the negation of hasNext; there is no separate flag.
        return !hasNext;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isRecommendList() {
        return fromWhere == 100 || fromWhere == 109 || fromWhere == 111;
    }

    /**
     * Source 100 is the recommend feed of the main frame, where the player is one tab.
     */
    @Override
    public boolean isIndependentPlay() {
        return fromWhere != 100;
    }

    @Override
    public boolean hasBottomBar() {
        // The exact inverse of isIndependentPlay, so only source 100 has a bottom bar.
        return !isIndependentPlay();
    }

    @Override
    public int getSourceType() {
        return fromWhere;
    }

    @Override
    public long getAuthorKugouId() {
        OpusInfo opusInfo = getOpusInfo();
        // 0 when there is no current item.
        return opusInfo != null ? opusInfo.getKugou_id() : 0;
    }

    @Override
    public boolean isCostarEnabled() {
        return costarEnabled;
    }

    @Override
    public void setCostarEnabled(boolean costarEnabled) {
        this.costarEnabled = costarEnabled;
    }

    @Override
    public boolean isDownloadLocked() {
        // Locked exactly while the flag from setDownloading is true.
        return downloading;
    }

    @Override
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    public boolean shouldExitOnRemoval(OpusInfo opusInfo) {
        // Decided by list size alone: 0 or 1 items gives true, while a three-item list gives false
        // whichever item is passed.
        return opusList == null || opusList.size() <= 1;
    }

    /**
     * The source the player was opened from, as the comment service records it.
     */
    @Override
    public String getExtraInfo() {
        // Example: source 100 with statistics source 5 gives "from:100,statistics_from:5".
        return "from:" + fromWhere + ",statistics_from:" + statisticsFrom;
    }

    @Override
    public void setRequestData(Parcelable requestData) {
        this.requestData = requestData;
    }

    @Override
    public Parcelable getRequestData() {
        return requestData;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
