/*
 * Models one row of the short-video message centre, keyed by a tag id. Instance state holds the
 * latest content, time, video id, unread count and guest summary, which toUpdateMsg or
 * toUpdateMsgCount refresh. The static lookups and getMsgContentStr switch on the same tag ids to
 * supply a label, a page title, fallback content text and the fragment class that lists that tag's
 * messages. Ids outside 0 to 6 give empty strings or a null class.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.SVMsgGuestListFragment;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.SVMsgHeyanListFragment;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.SVMsgPicTxtListFragment;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.SVMsgSystemListFragment;
import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 短视频消息中心 数据实体
 */
public class SVMsgEntity implements Initable {
    /**
     * getMsgTagStr and getMsgTagFragment handle ids 0 through 6, while the title and
     * fallback-content lookups handle only 0 through 5.
     */
    private int msgTagId = 0;
    private String msgContent = "";
    private long msgTime;
    private String msgVideoId;
    private int unReadCount;
    /**
     * Only setNewGuestDesc sets this field; toUpdateMsg leaves it alone, so it stays null until
     * set.
     */
    private GuestDesc newGuestDesc;

    public SVMsgEntity(int msgTagId) {
        this.msgTagId = msgTagId;
    }

    public int getMsgTagId() {
        return msgTagId;
    }

    public void setMsgTagId(int msgTagId) {
        this.msgTagId = msgTagId;
    }


    /**
     * Replaces content, time, video id and unread count together; null or empty content makes the
     * next getMsgContent fall back to the tag's default text.
     */
    public void toUpdateMsg(String msgContent, long msgTime,String videoId,int unReadCount){
        this.msgContent = msgContent;
        this.msgTime = msgTime;
        this.msgVideoId = videoId;
        this.unReadCount = unReadCount;
    }

    /**
     * Changes only the unread count and keeps the last content, time and video id.
     */
    public void toUpdateMsgCount(int unReadCount){
        this.unReadCount = unReadCount;
    }

    public String getMsgContent() {
        // TextUtils.isEmpty treats null and "" alike. The fallback is written back, so for tag 2
        // the first call stores the tag 2 default and later calls return it directly; for tag 6
        // the fallback is also empty, so each call repeats the lookup.
        if(TextUtils.isEmpty(msgContent)){
            msgContent = getMsgContentStr(msgTagId);
        }
        return msgContent;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgVideoId() {
        return msgVideoId;
    }

    public GuestDesc getNewGuestDesc() {
        return newGuestDesc;
    }

    public void setNewGuestDesc(GuestDesc guestCount) {
        this.newGuestDesc = guestCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Short category label; this is the only text lookup that covers tag 6, and unknown ids give
     * an empty string.
     */
    public static String getMsgTagStr(int msg_tag) {
        String tagStr = "";
        switch (msg_tag) {
            case 0:
                tagStr = "点赞";
                break;
            case 1:
                tagStr = "评论";
                break;
            case 2:
                tagStr = "粉丝";
                break;
            case 3:
                tagStr = "合演助手";
                break;
            case 4:
                tagStr = "短酷助手";
                break;
            case 5:
                tagStr = "系统消息";
                break;
            case 6:
                tagStr = "访客";
                break;
            default:
                break;
        }
        return tagStr;
    }


    /**
     * List-page title; tag 6 has no case here and falls to the default, so it returns an empty
     * string.
     */
    public static String getTitleStr(int msg_tag){
        String titleStr = "";
        switch (msg_tag) {
            case 0:
                titleStr = "收到的点赞";
                break;
            case 1:
                titleStr = "收到的评论";
                break;
            case 2:
                titleStr = "我的粉丝";
                break;
            case 3:
                titleStr = "合演助手";
                break;
            case 4:
                titleStr = "短酷助手";
                break;
            case 5:
                titleStr = "系统通知";
                break;
            default:
                break;
        }
        return titleStr;
    }

    /**
     * Supplies the fallback text that getMsgContent stores when msgContent is empty; it reads only
     * its argument.
     */
    public String getMsgContentStr(int msg_tag){
        String reContent = "";
        switch (msg_tag) {
            case 0:
                reContent = "快去拍视频，收获更多赞!";
                break;
            case 1:
                reContent = "快去拍视频，收获更多评论!";
                break;
            case 2:
                reContent = "快去拍视频，收获更多粉丝!";
                break;
            case 3:
                reContent = "快拉上好友，拍摄合演视频!";
                break;
            case 4:
                reContent = "短酷助手";
                break;
            case 5:
                reContent = "系统通知";
                break;
            default:
                break;
        }
        return reContent;
    }


    /**
     * With no default case, any id outside 0 to 6 returns null, so callers must check the result
     * before instantiating it.
     */
    public static Class<?> getMsgTagFragment(int msgTagId) {
        Class<?> claz = null;
        switch (msgTagId) {
            case 0:
                claz = SVMineLikeListFragment.class;
                break;
            case 1:
                claz = SVMineCommentListFragment.class;
                break;
            case 2:
                claz = SVMineFasListFragment.class;
                break;
            case 3:
                //合演助手
                claz = SVMsgHeyanListFragment.class;
                break;
            case 4:
                //短酷助手
                claz = SVMsgPicTxtListFragment.class;
                break;
            case 5:
                //系统消息
                claz = SVMsgSystemListFragment.class;
                break;
            case 6:
                //访客
                claz = SVMsgGuestListFragment.class;
                break;
        }
        return claz;
    }

}
