/*
 * Holds one text-link entry: an image, two titles, an action type, a module tag and a nested Extra
 * of jump parameters. The TYPE constants define codes 1 to 6. Both classes expose only getters,
 * with no setters or other logic.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 文字链
 */
public class ShortVideoWrittenChainsEntity implements Initable {

    //1短视频专题
    public static final int TYPE_SHORT_VIDEO_TOPIC_DETAIL = 1;

    //2短视频合集
    public static final int TYPE_SHORT_VIDEO_TOPIC_LIST = 2;

    //3火星移动直播间
    public static final int TYPE_LIVE_ROOM_MOBILE_LIVE = 3;

    //4火星pc直播间
    public static final int TYPE_LIVE_ROOM_PC_LIVE = 4;

    //5短视频播放页
    public static final int TYPE_SHORT_VIDEO_PLAY = 5;

    //6h5页面跳转
    public static final int TYPE_H5_PAGE = 6;

    public String img = "";//文字链图片
    public String title1 = "";//文字链文案一
    public String title2 = "";//文字链文案二
    public int action_type;//跳转位置 action_type值
    /**
     * Has no initializer, unlike the string fields, so it is null until assigned.
     */
    public Extra params;//跳转参数
    public String module = "";//模块名称   标识，区分文字链位置


    public String getImg() {
        return img;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getModule() {
        return module;
    }

    public Extra getParams() {
        return params;
    }

    /**
     * Getter names differ from field names: getKugouId reads kugou_id, getLiveRoomCover reads
     * cover, and getLiveRoomid reads room_id.
     */
    public static class Extra implements Initable {

        private String topic_id = "";
        private long kugou_id;// type1 用userId;
        private String cover = "";//type 4 用
        private long room_id;
        private String video_id = "";// MV id

        public String getTopicId() {
            return topic_id;
        }

        public long getKugouId() {
            return kugou_id;
        }

        public String getLiveRoomCover() {
            return cover;
        }

        public long getLiveRoomid() {
            return room_id;
        }

        public String getVideoId() {
            return video_id;
        }

        private String link = "";//h5 地址

        public String getLink() {
            return link;
        }

    }
}
