/*
 * Named integer command codes, one per web-page action; each value acts as a distinct key, so a
 * new code needs a number not already listed.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

/**
 * The codes form two groups: small values (101, 102, 115, 122, 123 and 710) and a seven-digit run
 * from 1822001 to 1822013 with no gaps.
 */
public interface CommandCode {
        /**
         * 获取用户信息
         */
        int CMD_GET_USER_INFO = 101;
        /**
         * 跳转登录界面
         */
        int CMD_JUMP_START_LOGIN = 102;
        /**
         * 是否在app中
         */
        int CMD_IS_IN_APP = 122;
        /**
         * 打开分享
         */
        int CMD_OPEN_SHARE = 115;
        /**
         * 打开H5
         */
        int CMD_OPEN_URL = 123;

        /**
         * H5跳转原生界面
         */
        int CMD_SAVE_PRE_PAGE = 710;

        /**
         * 开启/停止滑动返回
         */
        int CMD_ENABLE_SLIDE_PAGE = 1822006;
        /**
         * 打开学校Top 排行榜
         */
        int CMD_OPEN_SCHOOL_TOP = 1822003;
        /**
         * 打开拍摄H5界面
         */
        int CMD_OPEN_RECORD = 1822001;
        /**
         * 打开视频详情
         */
        int CMD_OPEN_VIDEO_PLAY = 1822002;
        /**
         * 举报
         */
        int CMD_OPEN_REPORT = 1822004;
        /**
         * 设置导航背景
         */
        int CMD_SET_NAV_BAR_BACKGROUND = 1822005;
        /**
         * 设置导航显示
         */
        int CMD_SET_SHOW_NAV_BAR = 1822007;
        /**
         * 获取导航高度
         */
        int CMD_GET_NAV_BAR_HEIGHT = 1822008;
        /**
         * 获取上传视频的进度
         */
        int CMD_GET_VIDEO_UPLOAD_PROGRESS = 1822009;
        /**
         * 弹出签到界面
         */
        int CMD_OPEN_SIGN_INFO_DIALOG = 1822010;
        /**
         * 设置标题
         */
        int CMD_SET_NAV_BAR_TITLE = 1822011;
        /**
         * 开启交易记录H5
         */
        int CMD_OPEN_TRANSACTION_RECORD = 1822012;
        /**
         * 打开用户个人详情页
         */
        int CMD_OPEN_USER_INFO = 1822013;
}
