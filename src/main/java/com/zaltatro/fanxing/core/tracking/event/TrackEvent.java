/*
 * Builds the app's tracking event table once, when the class initializes: each public static final
 * field holds one TrackEvent that pairs a numeric id with an action, a page and a label. Fields
 * are created in textual order. Alias fields near the end point at objects built earlier, so an
 * alias and its target are the same instance and carry the same id and text. Id 13452 backs two
 * fields. Many distinct ids share identical action, page and label text, so in those cases only
 * the id tells events apart.
 */
package com.zaltatro.fanxing.core.tracking.event;

/**
 * Every instance here is a StatItem whose last two parameters are fixed by the constructor below,
 * so callers only choose the id and the three text values.
 */
public class TrackEvent extends StatItem {


    /**
     * Hands the four values to StatItem unchanged, with empty strings in its two trailing slots.
     * It checks nothing itself, so a repeated id or repeated text is accepted.
     */
    public TrackEvent(int eventid, String action, String page, String label) {
        super(eventid, action, page, label, "", "");
    }

    /**
     * Ids 13505 to 13508 all use page 首页; event13506 is the only 曝光 (exposure) among them, and the
     * rest are 点击 (click).
     */
    public static final TrackEvent event13505 = new TrackEvent(13505, "点击", "首页", "加号");
    public static final TrackEvent event13506 = new TrackEvent(13506, "曝光", "首页", "选择界面");
    public static final TrackEvent event13507 = new TrackEvent(13507, "点击", "首页", "上传原创音乐");
    public static final TrackEvent event13508 = new TrackEvent(13508, "点击", "首页", "开拍视频");
    /**
     * Ids 13511 to 13516 all use page 上传原创歌曲, one label per control; event13514 is also reachable
     * as CLICK_MUSIC_COVER just below.
     */
    public static final TrackEvent event13511 = new TrackEvent(13511, "点击", "上传原创歌曲", "上传歌曲");
    public static final TrackEvent event13512 = new TrackEvent(13512, "点击", "上传原创歌曲", "上传伴奏");
    public static final TrackEvent event13513 = new TrackEvent(13513, "点击", "上传原创歌曲", "下一步");
    public static final TrackEvent event13514 = new TrackEvent(13514, "点击", "上传原创歌曲", "上传封面");
    /**
     * An alias must stay below the field it names. Static fields are set in textual order, so a
     * simple-name forward reference won't compile, and a qualified one would read null.
     * CLICK_MUSIC_COVER == event13514 is true.
     */
    public static final TrackEvent CLICK_MUSIC_COVER = event13514;
    public static final TrackEvent event13515 = new TrackEvent(13515, "点击", "上传原创歌曲", "高潮截取");
    public static final TrackEvent event13516 = new TrackEvent(13516, "点击", "上传原创歌曲", "提交");
    /**
     * The gestures 下拉 and 上滑 are recorded here as labels under action 点击; events 14001 to 14004
     * further down put gestures in the action slot instead.
     */
    public static final TrackEvent event13517 = new TrackEvent(13517, "点击", "选择歌曲", "播放按钮");
    public static final TrackEvent event13518 = new TrackEvent(13518, "点击", "选择歌曲", "上传者");
    public static final TrackEvent event13519 = new TrackEvent(13519, "点击", "选择歌曲", "我的收藏");
    public static final TrackEvent event13520 = new TrackEvent(13520, "点击", "选择歌曲", "确认使用");
    public static final TrackEvent event13521 = new TrackEvent(13521, "点击", "选择歌曲", "歌曲详情页");
    public static final TrackEvent event13522 = new TrackEvent(13522, "点击", "选择歌曲", "收藏");
    public static final TrackEvent event13523 = new TrackEvent(13523, "点击", "选择歌曲", "热门歌曲");
    public static final TrackEvent event13524 = new TrackEvent(13524, "点击", "选择歌曲", "下拉");
    public static final TrackEvent event13525 = new TrackEvent(13525, "点击", "选择歌曲", "上滑");
    public static final TrackEvent event13526 = new TrackEvent(13526, "点击", "开拍视频", "时间设置");
    public static final TrackEvent event13527 = new TrackEvent(13527, "点击", "开拍视频", "倒计时");
    public static final TrackEvent event13528 = new TrackEvent(13528, "点击", "开拍视频", "前后摄像头");
    /**
     * event13529 and event13530 have identical action, page and label, as do event13532/event13533
     * and event13537/event13538; only the id separates each pair, so callers must pick the field,
     * not the text.
     */
    public static final TrackEvent event13529 = new TrackEvent(13529, "点击", "开拍视频", "滤镜");
    public static final TrackEvent event13530 = new TrackEvent(13530, "点击", "开拍视频", "滤镜");
    public static final TrackEvent event13531 = new TrackEvent(13531, "点击", "开拍视频", "选择音乐");
    public static final TrackEvent event13532 = new TrackEvent(13532, "点击", "开拍视频", "道具");
    public static final TrackEvent event13533 = new TrackEvent(13533, "点击", "开拍视频", "道具");
    public static final TrackEvent event13534 = new TrackEvent(13534, "点击", "开拍视频", "本地视频");
    public static final TrackEvent event13535 = new TrackEvent(13535, "点击", "开拍视频", "确认使用");
    public static final TrackEvent event13536 = new TrackEvent(13536, "点击", "开拍视频", "选封面");
    public static final TrackEvent event13537 = new TrackEvent(13537, "点击", "开拍视频", "特效");
    public static final TrackEvent event13538 = new TrackEvent(13538, "点击", "开拍视频", "特效");
    /** 特效编辑页的发布 */
    public static final TrackEvent EDIT_EFFECT_PUBLISH = event13538;
    public static final TrackEvent event13539 = new TrackEvent(13539, "点击", "开拍视频", "存草稿");
    public static final TrackEvent event13540 = new TrackEvent(13540, "点击", "开拍视频", "发布");
    public static final TrackEvent event13541 = new TrackEvent(13541, "点击", "开拍视频", "保存到手机");
    /**
     * These two use actions other than click or exposure (上传视频, 统计). The page slot holds a flow
     * name, and the label holds the outcome.
     */
    public static final TrackEvent event13599 = new TrackEvent(13599, "上传视频", "上传视频流程", "上传失败");
    public static final TrackEvent event13738 = new TrackEvent(13738, "统计", "发布视频", "发布成功");
    /**
     * Ids 13820 to 13823 extend the 开拍视频 group out of numeric order; declaration order here never
     * follows id order, for example 13449 comes right after 13823.
     */
    public static final TrackEvent event13820 = new TrackEvent(13820, "点击", "开拍视频", "点击美颜");
    public static final TrackEvent event13821 = new TrackEvent(13821, "点击", "开拍视频", "点击定时暂停");
    public static final TrackEvent event13822 = new TrackEvent(13822, "点击", "开拍视频", "拍摄速度选择");
    public static final TrackEvent event13823 = new TrackEvent(13823, "点击", "开拍视频", "美颜设置");
    /**
     * event13449 to event13451 cover the home page tabs; 推荐tab has both a click (13450) and an
     * exposure (13451) under separate ids.
     */
    public static final TrackEvent event13449 = new TrackEvent(13449, "点击", "首页", "首页tab");
    public static final TrackEvent event13450 = new TrackEvent(13450, "点击", "首页", "推荐tab");
    public static final TrackEvent event13451 = new TrackEvent(13451, "曝光", "首页", "推荐tab");
    /**
     * Both fields use id 13452 and differ only in action, 点击 versus 曝光, so the id alone can't tell
     * them apart. The a/b suffixes exist because a field name can be declared only once.
     */
    public static final TrackEvent event13452a = new TrackEvent(13452, "点击", "首页", "附近tab");
    public static final TrackEvent event13452b = new TrackEvent(13452, "曝光", "首页", "附近tab");
    public static final TrackEvent event13617 = new TrackEvent(13617, "点击", "首页", "比赛tab");
    public static final TrackEvent event13453 = new TrackEvent(13453, "点击", "首页", "推荐视频");
    public static final TrackEvent event13454 = new TrackEvent(13454, "点击", "首页", "推荐视频跟拍数按钮");
    public static final TrackEvent event13455 = new TrackEvent(13455, "点击", "首页", "附近视频");
    public static final TrackEvent event13509 = new TrackEvent(13509, "曝光", "首页", "学生认证");
    public static final TrackEvent event13510 = new TrackEvent(13510, "点击", "首页", "学生认证");
    /**
     * Page 播放页 events. event13484 and event13485 share the text 点击/播放页/评论 exactly, and
     * commentClick at the end refers to event13484.
     */
    public static final TrackEvent event13480 = new TrackEvent(13480, "曝光", "播放页", "视频播放页");
    public static final TrackEvent event13481 = new TrackEvent(13481, "点击", "播放页", "关注");
    public static final TrackEvent event13482 = new TrackEvent(13482, "点击", "播放页", "分享");
    public static final TrackEvent event13483 = new TrackEvent(13483, "点击", "播放页", "点赞");
    public static final TrackEvent event13484 = new TrackEvent(13484, "点击", "播放页", "评论");
    public static final TrackEvent event13485 = new TrackEvent(13485, "点击", "播放页", "评论");
    public static final TrackEvent event13486 = new TrackEvent(13486, "点击", "播放页", "跟拍");
    public static final TrackEvent event13487 = new TrackEvent(13487, "点击", "播放页", "歌曲详情页");
    public static final TrackEvent event13488 = new TrackEvent(13488, "点击", "播放页", "跟拍视频");
    public static final TrackEvent event13489 = new TrackEvent(13489, "点击", "播放页", "跟拍列表");
    // 源视频
    public static final TrackEvent event13618 = new TrackEvent(13618, "点击", "播放页", "源视频");

    /**
     * Song detail page events. The 热门tab and 最新tab clicks (13494, 13496) are reused near the end
     * as otherTabSelected and secondTabSelected.
     */
    public static final TrackEvent event13490 = new TrackEvent(13490, "点击", "歌曲详情页", "播放按钮");
    public static final TrackEvent event13491 = new TrackEvent(13491, "点击", "歌曲详情页", "跟拍按钮");
    public static final TrackEvent event13492 = new TrackEvent(13492, "点击", "歌曲详情页", "上传者");
    public static final TrackEvent event13493 = new TrackEvent(13493, "点击", "歌曲详情页", "收藏按钮");
    public static final TrackEvent event13494 = new TrackEvent(13494, "点击", "歌曲详情页", "热门tab");
    public static final TrackEvent event13495 = new TrackEvent(13495, "点击", "歌曲详情页", "热门视频");
    public static final TrackEvent event13496 = new TrackEvent(13496, "点击", "歌曲详情页", "最新tab");
    public static final TrackEvent event13497 = new TrackEvent(13497, "点击", "歌曲详情页", "最新视频");

    /**
     * Page 个人空间 repeats many labels under different ids. For example, 大学 is on 13547 and 13548, 签名
     * on 13550 and 13551, and 音乐达人 on 13552 to 13554. 原创 is on 13559, 13562 and 13563, and 设置 on
     * 13572 to 13574. Choose by field name.
     */
    public static final TrackEvent event13542 = new TrackEvent(13542, "点击", "个人空间", "我的tab");
    public static final TrackEvent event13543 = new TrackEvent(13543, "点击", "个人空间", "编辑资料");
    public static final TrackEvent event13544 = new TrackEvent(13544, "曝光", "个人空间", "点击头像按钮");
    public static final TrackEvent event13545 = new TrackEvent(13545, "点击", "个人空间", "昵称");
    public static final TrackEvent event13546 = new TrackEvent(13546, "点击", "个人空间", "性别");
    public static final TrackEvent event13547 = new TrackEvent(13547, "点击", "个人空间", "大学");
    public static final TrackEvent event13548 = new TrackEvent(13548, "点击", "个人空间", "大学");
    public static final TrackEvent event13549 = new TrackEvent(13549, "点击", "个人空间", "年级");
    public static final TrackEvent event13550 = new TrackEvent(13550, "点击", "个人空间", "签名");
    public static final TrackEvent event13551 = new TrackEvent(13551, "点击", "个人空间", "签名");
    public static final TrackEvent event13552 = new TrackEvent(13552, "点击", "个人空间", "音乐达人");
    public static final TrackEvent event13553 = new TrackEvent(13553, "点击", "个人空间", "音乐达人");
    public static final TrackEvent event13554 = new TrackEvent(13554, "点击", "个人空间", "音乐达人");
    public static final TrackEvent event13555 = new TrackEvent(13555, "点击", "个人空间", "头像");
    public static final TrackEvent event13556 = new TrackEvent(13556, "点击", "个人空间", "作品");
    public static final TrackEvent event13557 = new TrackEvent(13557, "点击", "个人空间", "喜欢");
    public static final TrackEvent event13559 = new TrackEvent(13559, "点击", "个人空间", "原创");
    public static final TrackEvent event13560 = new TrackEvent(13560, "点击", "个人空间", "作品");
    public static final TrackEvent event13561 = new TrackEvent(13561, "点击", "个人空间", "喜欢");
    public static final TrackEvent event13562 = new TrackEvent(13562, "点击", "个人空间", "原创");
    public static final TrackEvent event13563 = new TrackEvent(13563, "点击", "个人空间", "原创");
    public static final TrackEvent event13565 = new TrackEvent(13565, "点击", "个人空间", "头像");
    public static final TrackEvent event13566 = new TrackEvent(13566, "点击", "个人空间", "关注");
    public static final TrackEvent event13567 = new TrackEvent(13567, "点击", "个人空间", "私聊");
    public static final TrackEvent event13568 = new TrackEvent(13568, "点击", "个人空间", "关注");
    public static final TrackEvent event13569 = new TrackEvent(13569, "点击", "个人空间", "粉丝");
    public static final TrackEvent event13570 = new TrackEvent(13570, "点击", "个人空间", "删除");
    public static final TrackEvent event13571 = new TrackEvent(13571, "点击", "个人空间", "删除");
    public static final TrackEvent event13572 = new TrackEvent(13572, "点击", "个人空间", "设置");
    public static final TrackEvent event13573 = new TrackEvent(13573, "点击", "个人空间", "设置");
    public static final TrackEvent event13574 = new TrackEvent(13574, "点击", "个人空间", "设置");
    public static final TrackEvent event13575 = new TrackEvent(13575, "点击", "个人空间", "学生认证");
    public static final TrackEvent event13576 = new TrackEvent(13576, "点击", "个人空间", "草稿");
    public static final TrackEvent event13577 = new TrackEvent(13577, "点击", "个人空间", "草稿编辑");
    public static final TrackEvent event13578 = new TrackEvent(13578, "点击", "个人空间", "草稿删除");
    public static final TrackEvent event13816 = new TrackEvent(13816, "点击", "个人空间", "点击私聊");
    public static final TrackEvent event13817 = new TrackEvent(13817, "点击", "个人空间", "私聊发送");
    public static final TrackEvent event13818 = new TrackEvent(13818, "曝光", "个人空间", "私聊认证");
    public static final TrackEvent event13819 = new TrackEvent(13819, "点击", "个人空间", "私聊进入认证");
    /**
     * Balance events pair an exposure (14014) with a click (14015) on the same label; 14016 and
     * 14017 are further clicks on the same page.
     */
    public static final TrackEvent event14014 = new TrackEvent(14014, "曝光", "个人空间", "个人余额");
    public static final TrackEvent event14015 = new TrackEvent(14015, "点击", "个人空间", "个人余额");
    public static final TrackEvent event14016 = new TrackEvent(14016, "点击", "个人空间", "提现按钮");
    public static final TrackEvent event14017 = new TrackEvent(14017, "点击", "个人空间", "活动介绍");
    /**
     * The one label 资料填写 on page 登录页面 appears under three actions and ids: 曝光 14010, 统计 14011 and
     * 点击 14012.
     */
    public static final TrackEvent event14010 = new TrackEvent(14010, "曝光", "登录页面", "资料填写");
    public static final TrackEvent event14011 = new TrackEvent(14011, "统计", "登录页面", "资料填写");
    public static final TrackEvent event14012 = new TrackEvent(14012, "点击", "登录页面", "资料填写");
    public static final TrackEvent event14009 = new TrackEvent(14009, "曝光", "活动介绍页", "奖金活动");
    public static final TrackEvent event14013 = new TrackEvent(14013, "点击", "活动介绍页", "活动详情");

    public static final TrackEvent event13456 = new TrackEvent(13456, "点击", "首页", "比赛视频");
    public static final TrackEvent event13457 = new TrackEvent(13457, "点击", "首页", "比赛详情");

    /**
     * Contest detail page clicks, ids 13471 to 13479; event13477 is reused as PK_RANK_OPUS_CLICK.
     */
    public static final TrackEvent event13471 = new TrackEvent(13471, "点击", "比赛详情页", "报名按钮");
    public static final TrackEvent event13472 = new TrackEvent(13472, "点击", "比赛详情页", "录制视频按钮");
    public static final TrackEvent event13473 = new TrackEvent(13473, "点击", "比赛详情页", "选择已发布视频确认按钮");
    public static final TrackEvent event13474 = new TrackEvent(13474, "点击", "比赛详情页", "查看比赛规则按钮");
    public static final TrackEvent event13475 = new TrackEvent(13475, "点击", "比赛详情页", "筛选城市按钮");
    public static final TrackEvent event13476 = new TrackEvent(13476, "点击", "比赛详情页", "筛选学校按钮");
    public static final TrackEvent event13477 = new TrackEvent(13477, "点击", "比赛详情页", "参赛作品");
    public static final TrackEvent event13478 = new TrackEvent(13478, "点击", "比赛详情页", "作品");
    public static final TrackEvent event13479 = new TrackEvent(13479, "点击", "比赛详情页", "排行");

    /**
     * Follow page events. 推荐列表 has a click (13587, also MAY_FOLLOW_ITEM_CLICK) and an exposure
     * (13588) under separate ids; 上拉 and 下滑 are labels under action 点击.
     */
    public static final TrackEvent event13579 = new TrackEvent(13579, "点击", "关注页", "关注tab");
    public static final TrackEvent event13580 = new TrackEvent(13580, "点击", "关注页", "头像");
    public static final TrackEvent event13581 = new TrackEvent(13581, "点击", "关注页", "视频");
    public static final TrackEvent event13582 = new TrackEvent(13582, "点击", "关注页", "评论");
    public static final TrackEvent event13583 = new TrackEvent(13583, "点击", "关注页", "点赞");
    public static final TrackEvent event13584 = new TrackEvent(13584, "点击", "关注页", "分享");
    public static final TrackEvent event13585 = new TrackEvent(13585, "点击", "关注页", "上拉");
    public static final TrackEvent event13586 = new TrackEvent(13586, "点击", "关注页", "下滑");
    public static final TrackEvent event13587 = new TrackEvent(13587, "点击", "关注页", "推荐列表");
    public static final TrackEvent event13588 = new TrackEvent(13588, "曝光", "关注页", "推荐列表");
    public static final TrackEvent event13589 = new TrackEvent(13589, "点击", "关注页", "立即刷新");

    public static final TrackEvent event13796 = new TrackEvent(13796, "曝光", "好友推荐", "关注页好友推荐");
    public static final TrackEvent event13797 = new TrackEvent(13797, "点击", "好友推荐", "关注页点击推荐好友头像");
    public static final TrackEvent event13798 = new TrackEvent(13798, "点击", "好友推荐", "关注页好友推荐关注");

    /**
     * event13600 records a playback failure with action 视频播放 and a flow name as page, matching the
     * shape of event13599.
     */
    public static final TrackEvent event13600 = new TrackEvent(13600, "视频播放", "播放视频流程", "播放失败");
    /**
     * Message centre clicks; 头像 appears on both 13610 and 13612. event13615 is reused as
     * SYSTEM_MSG_PAGE_SHOW, whose action is therefore 点击, not 曝光.
     */
    public static final TrackEvent event13608 = new TrackEvent(13608, "点击", "消息中心", "消息中心");
    public static final TrackEvent event13609 = new TrackEvent(13609, "点击", "消息中心", "点赞");
    public static final TrackEvent event13610 = new TrackEvent(13610, "点击", "消息中心", "头像");
    public static final TrackEvent event13611 = new TrackEvent(13611, "点击", "消息中心", "评论");
    public static final TrackEvent event13612 = new TrackEvent(13612, "点击", "消息中心", "头像");
    public static final TrackEvent event13615 = new TrackEvent(13615, "点击", "消息中心", "系统通知");
    public static final TrackEvent event13616 = new TrackEvent(13616, "点击", "消息中心", "消息");

    /**
     * Rank detail page. Success (13701) and failure (13707) of signing up are labels under action
     * 点击; 13707 is reused as RANK_SIGN_UP_DENIED, and 13700 backs two alias names.
     */
    public static final TrackEvent event13700 = new TrackEvent(13700, "点击", "榜单详情页", "报名");
    public static final TrackEvent event13701 = new TrackEvent(13701, "点击", "榜单详情页", "报名成功");
    public static final TrackEvent event13702 = new TrackEvent(13702, "点击", "榜单详情页", "榜单规则");
    public static final TrackEvent event13703 = new TrackEvent(13703, "点击", "榜单详情页", "榜单视频");
    public static final TrackEvent event13704 = new TrackEvent(13704, "点击", "榜单详情页", "投票");
    public static final TrackEvent event13705 = new TrackEvent(13705, "点击", "榜单详情页", "头像");
    public static final TrackEvent event13706 = new TrackEvent(13706, "点击", "榜单详情页", "榜单切换");
    public static final TrackEvent event13707 = new TrackEvent(13707, "点击", "榜单详情页", "报名失败");

    /**
     * event13693 is an exposure whose label is 设置按钮 on page 校园专区; it is reused as
     * SCHOOL_REQUIRED_DIALOG_SHOW.
     */
    public static final TrackEvent event13692 = new TrackEvent(13692, "点击", "首页", "发现");
    public static final TrackEvent event13693 = new TrackEvent(13693, "曝光", "校园专区", "设置按钮");
    public static final TrackEvent event13694 = new TrackEvent(13694, "点击", "校园专区", "男/女神banner");
    public static final TrackEvent event13695 = new TrackEvent(13695, "点击", "校园专区", "男/女神入口");
    public static final TrackEvent event13696 = new TrackEvent(13696, "点击", "校园专区", "校园视频");
    public static final TrackEvent event13697 = new TrackEvent(13697, "点击", "校园专区", "校园视频排序按钮");
    public static final TrackEvent event13698 = new TrackEvent(13698, "点击", "校园专区", "下拉刷新");
    public static final TrackEvent event13699 = new TrackEvent(13699, "点击", "校园专区", "上拉加载");
    public static final TrackEvent event13708 = new TrackEvent(13708, "点击", "校园专区", "切换学校");
    public static final TrackEvent event13709 = new TrackEvent(13709, "点击", "首页", "消息中心");

    public static final TrackEvent event13730 = new TrackEvent(13730, "点击", "校园专区", "地标列表");
    /**
     * Ids 13731, 13733, 13735 and 13734 carry identical text 点击/校园专区/地标详情页 and are declared out of
     * numeric order; only the field chosen decides which id is used.
     */
    public static final TrackEvent event13731 = new TrackEvent(13731, "点击", "校园专区", "地标详情页");
    public static final TrackEvent event13733 = new TrackEvent(13733, "点击", "校园专区", "地标详情页");
    public static final TrackEvent event13735 = new TrackEvent(13735, "点击", "校园专区", "地标详情页");
    public static final TrackEvent event13734 = new TrackEvent(13734, "点击", "校园专区", "地标详情页");
    public static final TrackEvent event13736 = new TrackEvent(13736, "点击", "开拍视频", "编辑地标");
    public static final TrackEvent event13737 = new TrackEvent(13737, "点击", "开拍视频", "设立地标");
    /**
     * event13739 uses action 播放, and event13740, an exposure on 首页, is reused as
     * eventRecommendTabShow.
     */
    public static final TrackEvent event13739 = new TrackEvent(13739, "播放", "视频播放", "播放视频信息");
    public static final TrackEvent event13740 = new TrackEvent(13740, "曝光", "首页", "推荐模块");

    // 话题详情页
    public static final TrackEvent event13790 = new TrackEvent(13790, "曝光", "话题详情", "话题详情页");
    /**
     * These clicks use page 话题详情页, while the exposure event13790 above uses 话题详情. The page strings
     * are not equal, so matching on exact page text keeps the two apart.
     */
    public static final TrackEvent event13791 = new TrackEvent(13791, "点击", "话题详情页", "关注");
    public static final TrackEvent event13792 = new TrackEvent(13792, "点击", "话题详情页", "个人头像");
    public static final TrackEvent event13793 = new TrackEvent(13793, "点击", "话题详情页", "立即参与");
    /**
     * Topic choice and setting belong to the 开拍视频 page, so their page text matches the recording
     * events above, not the topic page.
     */
    public static final TrackEvent event13794 = new TrackEvent(13794, "点击", "开拍视频", "选择话题");
    public static final TrackEvent event13795 = new TrackEvent(13795, "点击", "开拍视频", "设置话题");

    // H5错误上报
    public static final TrackEvent event14832 = new TrackEvent(14832, "异常统计", "H5", "H5加载HTTPS错误");
    // 动态
    public static final TrackEvent event13942 = new TrackEvent(13942, "点击", "首页", "发布动态");
    public static final TrackEvent event13943 = new TrackEvent(13943, "点击", "首页", "动态添加图片");
    /**
     * event13944 repeats event13942's text exactly, 点击/首页/发布动态; only the id separates them.
     * event13943 is reused as WISH_PUBLISH_ADD_IMAGE.
     */
    public static final TrackEvent event13944 = new TrackEvent(13944, "点击", "首页", "发布动态");
    public static final TrackEvent event13945 = new TrackEvent(13945, "曝光", "个人空间", "动态内容");
    public static final TrackEvent event13946 = new TrackEvent(13946, "点击", "个人空间", "动态内容");
    public static final TrackEvent event13947 = new TrackEvent(13947, "点击", "个人空间", "点赞动态");
    public static final TrackEvent event13948 = new TrackEvent(13948, "点击", "个人空间", "评论");
    /**
     * Deleting a moment uses 删除 as the action itself, unlike the 个人空间 删除 events 13570/13571, which
     * use action 点击.
     */
    public static final TrackEvent event13949 = new TrackEvent(13949, "删除", "个人空间", "删除动态内容");

    // 活动详情页
    public static final TrackEvent event13892 = new TrackEvent(13892, "曝光", "活动详情页", "活动详情页");
    public static final TrackEvent event13889 = new TrackEvent(13889, "点击", "活动详情页", "话题内页");
    public static final TrackEvent event13891 = new TrackEvent(13891, "点击", "活动详情页", "活动详情页视频");
    public static final TrackEvent event13890 = new TrackEvent(13890, "点击", "首页", "活动tab");

    // 比赛详情页
    public static final TrackEvent event13982 = new TrackEvent(13982, "点击", "比赛详情页", "比赛h5分享");
    /**
     * This label differs from event13473's by the single character 的, so the two strings are not
     * equal; event13989 is reused as PK_VOTE_CLICK.
     */
    public static final TrackEvent event13988 = new TrackEvent(13988, "点击", "比赛详情页", "选择已发布视频的确认按钮");
    public static final TrackEvent event13989 = new TrackEvent(13989, "点击", "比赛详情页", "投票按钮");
    public static final TrackEvent event13981 = new TrackEvent(13981, "曝光", "比赛详情页", "比赛详情页");

    /**
     * App-level events use page 功能, with the same word as action and label, 启动 and 登录.
     */
    public static final TrackEvent event14008 = new TrackEvent(14008, "启动", "功能", "启动");
    public static final TrackEvent event14020 = new TrackEvent(14020, "登录", "功能", "登录");


    // 闪屏页面
    public static final TrackEvent event14067 = new TrackEvent(14067, "曝光", "启动", "闪屏页面");
    public static final TrackEvent event14068 = new TrackEvent(14068, "点击", "启动", "闪屏页面");


    /**
     * These four put the gesture in the action slot (上拉加载, 下拉加载, 上滑, 下滑) and the target in the
     * label, the reverse of the 选择歌曲 events 13524 and 13525.
     */
    public static final TrackEvent event14001 = new TrackEvent(14001, "上拉加载", "首页", "推荐视频");
    public static final TrackEvent event14002 = new TrackEvent(14002, "下拉加载", "首页", "推荐视频");
    public static final TrackEvent event14003 = new TrackEvent(14003, "上滑", "视频播放页", "切换视频");
    public static final TrackEvent event14004 = new TrackEvent(14004, "下滑", "视频播放页", "切换视频");

    /**
     * event14005 is reused as RANK_LAST_WEEK_CLICK; event14006, the monthly result, has no alias
     * name.
     */
    public static final TrackEvent event14005 = new TrackEvent(14005, "点击", "榜单详情页", "查看上周结果");
    public static final TrackEvent event14006 = new TrackEvent(14006, "点击", "榜单详情页", "查看上月结果");

    // 表白
    public static final TrackEvent event14106 = new TrackEvent(14106, "发布成功", "表白专区", "表白");
    /**
     * In the 表白专区 group the action slot carries outcomes and gestures: 发布成功, 通知, 上滑, 下拉 and 发布,
     * all with label 表白. event14101, event14102 and event14106 are reused as the EXPRESSION_* and
     * expressionPublishSuccess names.
     */
    public static final TrackEvent event14107 = new TrackEvent(14107, "通知", "表白专区", "表白");
    public static final TrackEvent event14099 = new TrackEvent(14099, "点击", "表白专区", "首页");
    public static final TrackEvent event14100 = new TrackEvent(14100, "点击", "表白专区", "表白");
    public static final TrackEvent event14101 = new TrackEvent(14101, "点击", "表白专区", "评论");
    public static final TrackEvent event14102 = new TrackEvent(14102, "点击", "表白专区", "点赞");
    public static final TrackEvent event14103 = new TrackEvent(14103, "上滑", "表白专区", "表白");
    public static final TrackEvent event14104 = new TrackEvent(14104, "下拉", "表白专区", "表白");
    public static final TrackEvent event14105 = new TrackEvent(14105, "发布", "表白专区", "表白");

    // 个人标签与好友推荐
    public static final TrackEvent event14169 = new TrackEvent(14169, "曝光", "首页", "个人标签");
    /**
     * Label 好友推荐 has an exposure (14172) and a click (14173), reused as RECOMMEND_LIST_SHOW and
     * RECOMMEND_ITEM_CLICK.
     */
    public static final TrackEvent event14170 = new TrackEvent(14170, "点击", "首页", "个人标签");
    public static final TrackEvent event14171 = new TrackEvent(14171, "点击", "首页", "跳过标签");
    public static final TrackEvent event14172 = new TrackEvent(14172, "曝光", "首页", "好友推荐");
    public static final TrackEvent event14173 = new TrackEvent(14173, "点击", "首页", "好友推荐");
    public static final TrackEvent event14166 = new TrackEvent(14166, "点击", "个人空间", "编辑标签");
    public static final TrackEvent event14167 = new TrackEvent(14167, "点击", "个人空间", "编辑信息");
    public static final TrackEvent event14190 = new TrackEvent(14190, "点击", "个人空间", "视频");

    // 首页
    public static final TrackEvent event14152 = new TrackEvent(14152, "点击", "首页", "视频");
    public static final TrackEvent event14153 = new TrackEvent(14153, "点击", "首页", "推荐流");
    public static final TrackEvent event14154 = new TrackEvent(14154, "点击", "首页", "视频音量");
    public static final TrackEvent event14155 = new TrackEvent(14155, "曝光", "首页", "推荐流");
    public static final TrackEvent event14156 = new TrackEvent(14156, "点击", "首页", "评论");
    public static final TrackEvent event14157 = new TrackEvent(14157, "点击", "首页", "点赞");
    public static final TrackEvent event14158 = new TrackEvent(14158, "点击", "首页", "分享");
    public static final TrackEvent event14159 = new TrackEvent(14159, "点击", "首页", "头像");
    public static final TrackEvent event14160 = new TrackEvent(14160, "点击", "首页", "心愿报名");
    /**
     * event14191 puts the act 加关注 in the page slot and 推荐流 in the label; it is reused as
     * MAY_FOLLOW_FOLLOW_CLICK.
     */
    public static final TrackEvent event14191 = new TrackEvent(14191, "点击", "加关注", "推荐流");

    // 小纸条
    public static final TrackEvent event14161 = new TrackEvent(14161, "点击", "心愿", "发送小纸条");
    public static final TrackEvent event14162 = new TrackEvent(14162, "点击", "心愿", "小纸条");
    /**
     * event14165, 通过小纸条, is reused as SCRIP_APPROVED and is declared between ids 14162 and 14163.
     */
    public static final TrackEvent event14165 = new TrackEvent(14165, "点击", "心愿", "通过小纸条");
    public static final TrackEvent event14163 = new TrackEvent(14163, "点击", "系统通知", "收到小纸条");
    public static final TrackEvent event14164 = new TrackEvent(14164, "点击", "系统通知", "查看小纸条");

    public static final TrackEvent event14168 = new TrackEvent(14168, "点击", "个人空间", "相册");
    /**
     * event14174 and event14241 are reused as ALBUM_PHOTO_PREVIEW_CLICK and GUEST_LIST_ITEM_CLICK,
     * and event14240 as MSG_GUEST_CLICK.
     */
    public static final TrackEvent event14174 = new TrackEvent(14174, "点击", "个人空间", "查看图片");
    public static final TrackEvent event14239 = new TrackEvent(14239, "曝光", "消息中心", "访客通知");
    public static final TrackEvent event14240 = new TrackEvent(14240, "点击", "消息中心", "访客通知");
    public static final TrackEvent event14241 = new TrackEvent(14241, "点击", "消息中心", "访客列表");

    /**
     * Here the outcome 播放失败 sits in the page slot and 视频 in the label.
     */
    public static final TrackEvent event14210 = new TrackEvent(14210, "播放", "播放失败", "视频");
    // 上传相册
    public static final TrackEvent event14408 = new TrackEvent(14408, "点击", "个人空间", "上传相册");

    // 发现模块
    public static final TrackEvent event14250 = new TrackEvent(14250, "点击", "发现模块", "校园专区");

    // 找人模块
    public static final TrackEvent event14233 = new TrackEvent(14233, "曝光", "发现模块", "找人");
    /**
     * event14233 above uses page 发现模块, while ids 14234 to 14238 use 找人模块. 上拉 and 下拉 are actions
     * here. The filter clicks 14237 and 14238 are reused as DISCOVERY_FILTER_CLICK and
     * SEARCH_FILTER_CONFIRM.
     */
    public static final TrackEvent event14234 = new TrackEvent(14234, "点击", "找人模块", "用户");
    public static final TrackEvent event14235 = new TrackEvent(14235, "上拉", "找人模块", "用户");
    public static final TrackEvent event14236 = new TrackEvent(14236, "下拉", "找人模块", "用户");
    public static final TrackEvent event14237 = new TrackEvent(14237, "点击", "找人模块", "筛选");
    public static final TrackEvent event14238 = new TrackEvent(14238, "点击", "找人模块", "完成筛选");


    /**
     * 视频播放
     **/
    public static final TrackEvent event14530 = new TrackEvent(14530, "点击", "播放", "视频播放成功");
    /**
     * The three playback results share action 点击 and page 播放 and differ only in label and id:
     * success 14530, failure 14531, stall 14532.
     */
    public static final TrackEvent event14531 = new TrackEvent(14531, "点击", "播放", "视频播放失败");
    public static final TrackEvent event14532 = new TrackEvent(14532, "点击", "播放", "视频播放卡顿");

    /**
     * Red packet events are declared in falling id order. The dialog exposure, event14576, is
     * reused as SPREAD_ACT_DIALOG_SHOW.
     */
    public static final TrackEvent event14584 = new TrackEvent(14584, "点击", "首页", "现金红包按钮");
    public static final TrackEvent event14583 = new TrackEvent(14583, "曝光", "首页", "现金红包悬浮按钮");
    public static final TrackEvent event14577 = new TrackEvent(14577, "点击", "首页", "现金红包弹窗");
    public static final TrackEvent event14576 = new TrackEvent(14576, "曝光", "首页", "现金红包弹窗");

    // 热门页面与活动页
    public static final TrackEvent event14703 = new TrackEvent(14703, "曝光", "热门", "话题列表");
    /**
     * Declared in falling id order. event14697 to event14699 back MOMENT_JOIN, MOMENT_COMMENT and
     * MOMENT_LIKE; event14700 backs eventWishPublishSuccess; event14702 and event14703 back the
     * hotTopics names.
     */
    public static final TrackEvent event14702 = new TrackEvent(14702, "点击", "热门页面", "热门话题入口");
    public static final TrackEvent event14701 = new TrackEvent(14701, "点击", "个人空间", "活动入口");
    public static final TrackEvent event14700 = new TrackEvent(14700, "点击", "活动页", "发布");
    public static final TrackEvent event14699 = new TrackEvent(14699, "点击", "活动页", "点赞");
    public static final TrackEvent event14698 = new TrackEvent(14698, "点击", "活动页", "评论");
    public static final TrackEvent event14697 = new TrackEvent(14697, "点击", "活动页", "报名按钮");
    public static final TrackEvent event14696 = new TrackEvent(14696, "点击", "活动页", "活动模块");
    public static final TrackEvent event14695 = new TrackEvent(14695, "曝光", "活动页", "活动tab");

    /**
     * Names the message centre uses for events listed above.
     */
    public static final TrackEvent MSG_TAB_VISIBLE = event13709;
    /**
     * MSG_TAB_VISIBLE refers to event13709, an action 点击 on page 首页, and SYSTEM_MSG_PAGE_SHOW to a
     * click as well; these names pass on whatever action their target holds.
     */
    public static final TrackEvent SYSTEM_MSG_PAGE_SHOW = event13615;
    public static final TrackEvent MSG_GUEST_CLICK = event14240;

    /**
     * Names the home page, discovery and moment screens use for events listed above.
     */
    public static final TrackEvent eventRecommendTabShow = event13740;
    /**
     * Each name in this block is a second reference to one existing object, so both names carry
     * identical id and text. For example, SPREAD_ACT_DIALOG_SHOW carries 14576, 曝光, 首页, 现金红包弹窗.
     */
    public static final TrackEvent RECOMMEND_LIST_SHOW = event14172;
    public static final TrackEvent RECOMMEND_ITEM_CLICK = event14173;
    public static final TrackEvent MAY_FOLLOW_ITEM_CLICK = event13587;
    public static final TrackEvent MAY_FOLLOW_FOLLOW_CLICK = event14191;
    public static final TrackEvent SPREAD_ACT_DIALOG_SHOW = event14576;
    public static final TrackEvent DISCOVERY_FILTER_CLICK = event14237;
    public static final TrackEvent SEARCH_FILTER_CONFIRM = event14238;
    public static final TrackEvent SCHOOL_REQUIRED_DIALOG_SHOW = event13693;
    public static final TrackEvent MOMENT_COMMENT = event14698;
    public static final TrackEvent MOMENT_LIKE = event14699;
    public static final TrackEvent MOMENT_JOIN = event14697;
    /**
     * PUBLISH_WISH_COVER_CLICK carries event13536, the 选封面 click on page 开拍视频.
     */
    public static final TrackEvent PUBLISH_WISH_COVER_CLICK = event13536;
    /**
     * Names the recording screens use: the follow-shot list's "more" entry, and the showing of
     * the record page (no event of the table above stands for it, so it has one of its own).
     */
    public static final TrackEvent FOLLOW_LIST_MORE_CLICK = event13489;
    /**
     * A new object, so it is == to no other field. Its id 13504 sits one below the lowest id of
     * the first table block, 13505.
     */
    public static final TrackEvent RECORD_PAGE_SHOW = new TrackEvent(13504, "曝光", "开拍视频", "拍同款页面");
    /**
     * Names the college screens (album, wish, scrip, expression, rank, contest, topic, song
     * collection, player comments) use for events listed above. eventWishPublishSuccess has no
     * event of its own in the table; it shares the moment page's publish event.
     * RANK_MY_WORKS_CLICK, the rank page's "my works" entry that leads to signing up, shares the
     * sign-up event.
     */
    public static final TrackEvent ALBUM_PHOTO_PREVIEW_CLICK = event14174;
    /**
     * ALBUM_PHOTO_UPLOAD_SUCCESS carries event14408, whose action is 点击 on label 上传相册.
     */
    public static final TrackEvent ALBUM_PHOTO_UPLOAD_SUCCESS = event14408;
    public static final TrackEvent eventWishPublishSuccess = event14700;
    public static final TrackEvent GUEST_LIST_ITEM_CLICK = event14241;
    public static final TrackEvent EXPRESSION_COMMENT = event14101;
    public static final TrackEvent EXPRESSION_LIKE = event14102;
    public static final TrackEvent expressionPublishSuccess = event14106;
    public static final TrackEvent SCRIP_APPROVED = event14165;
    public static final TrackEvent WISH_PUBLISH_ADD_IMAGE = event13943;
    public static final TrackEvent RANK_TAB_SWITCH = event13706;
    public static final TrackEvent RANK_SIGN_UP_CLICK = event13700;
    public static final TrackEvent RANK_SIGN_UP_DENIED = event13707;
    /**
     * Because RANK_MY_WORKS_CLICK and RANK_SIGN_UP_CLICK are the same object, a check by
     * reference, id or text cannot tell which name was used.
     */
    public static final TrackEvent RANK_MY_WORKS_CLICK = event13700;
    public static final TrackEvent RANK_VIDEO_CLICK = event13703;
    public static final TrackEvent RANK_AVATAR_CLICK = event13705;
    public static final TrackEvent RANK_LAST_WEEK_CLICK = event14005;
    public static final TrackEvent PK_RANK_OPUS_CLICK = event13477;
    public static final TrackEvent PK_VOTE_CLICK = event13989;
    /**
     * TOPIC_PAGE_VIEW carries page 话题详情, while the three topic* click names below carry 话题详情页.
     */
    public static final TrackEvent TOPIC_PAGE_VIEW = event13790;
    public static final TrackEvent topicFollowClick = event13791;
    public static final TrackEvent topicProfileClick = event13792;
    public static final TrackEvent topicRecordClick = event13793;
    public static final TrackEvent hotTopicsMoreClick = event14702;
    public static final TrackEvent hotTopicsShown = event14703;
    /**
     * otherTabSelected is the 热门tab click (13494) and secondTabSelected the 最新tab click (13496),
     * both on 歌曲详情页. commentClick is event13484, not the textually identical event13485.
     */
    public static final TrackEvent otherTabSelected = event13494;
    public static final TrackEvent secondTabSelected = event13496;
    public static final TrackEvent commentClick = event13484;
}
