/*
 * Collects the string IDs of analytics events for the mine screen, the home page and its category
 * buttons, along with static methods that send them. Each onEvent overload drops the call when the
 * Context is null. Otherwise it hands the ID, up to two string values or a parameter map to
 * EventReporter; onLiveEvent does the same through LiveEventReporter. Each report* method forwards
 * its arguments unchanged to an on* method with the same parameter list, so callers can use either
 * name.
 */
package com.zaltatro.fanxing.core.statistics;

import android.content.Context;

import com.zaltatro.fanxing.core.analytics.EventReporter;
import com.zaltatro.fanxing.core.analytics.LiveEventReporter;

import java.util.Map;

/**
 *统计点事件
 */
public class StatEvents {

    // ======================================= 我的界面 ===========================================
    //个人主页作品本地
    public static String mine_mv_click_local = "fx3_mine_mv_click_local";
    //在线编辑添加点击
    public static String mine_mv_online_click_add = "fx3_mine_mv_online_click_add";
    //在线编辑完成录制
    public static String mine_mv_online_finish_record = "fx3_mine_mv_online_finish_record";
    //专辑按钮点击
    public static String mine_album_click = "fx3_mine_album_click";
    /**
     * Like most constants here, the value is the field name with an fx3_ prefix. It is meant to be
     * passed as eventId to onEvent or a report* method.
     */
    public static String mine_setting_hide_open = "fx3_mine_setting_hide_open";
    public static String mine_setting_hide_close = "fx3_mine_setting_hide_close";
    //管理点击
    public static String mine_manage_click = "fx3_mine_manage_click";
    //个人主页作品
    public static String mine_mv_click = "fx3_mine_mv_click";
    //系统消息点击
    public static String mine_system_message_click = "fx3_mine_system_message_click";
    //设置点击
    public static String mine_setting_click = "fx3_mine_setting_click";
    /**
     * Has no label like its neighbours, but it is sent the same way, as the eventId argument.
     */
    public static String mine_store_enter = "fx3_mine_store_enter";

    //设置页面自定义推送设置
    public static String mine_setting_push_setting_click = "fx3_mine_setting_push_setting_click";
    //设置页面推送设置保持消息打开
    public static String mine_setting_push_setting_open_message = "fx3_mine_setting_push_setting_open_message";
    //设置页面推送设置开启声音
    public static String mine_setting_push_setting_open_voice = "fx3_mine_setting_push_setting_open_voice";
    //设置页面推送设置开启振动
    public static String mine_setting_push_setting_open_vibration = "fx3_mine_setting_push_setting_open_vibration";
    //设置页面定时关闭任意时间
    public static String mine_setting_close_any_time = "fx3_mine_setting_close_any_time";
    //设置页面定时关闭时间点击
    public static String mine_setting_close_timer_click = "fx3_mine_setting_close_timer_click";

    // ====================================== 首页 ==============================================
    // 首页
    public static String home_page_enter = "fx3_home_page_enter";
    //tab图标：首页
    public static String home_page_tabbar_home = "fx3_home_page_tabbar_home";
    //tab图标：手机直播
    public static String home_page_tabbar_mobile = "fx3_home_page_tabbar_mobile";
    //tab图标：发现
    public static String home_page_tabbar_findpage = "fx3_home_page_tabbar_findpage";
    //tab图标：MV
    public static String home_page_tabbar_shortvideo = "fx3_home_page_tabbar_shortvideo";
    //tab图标：我的
    public static String home_page_tabbar_mine = "fx3_home_page_tabbar_mine";

    //超级按钮：总点击量
    public static String home_page_tabbar_superbutton_click = "fx3_home_page_tabbar_superbutton_click";
    //超级按钮：关闭
    public static String home_page_tabbar_superbutton_close = "fx3_home_page_tabbar_superbutton_close";
    //手机直播入口点击
    public static String home_page_tabbar_superbutton_mobile = "fx3_home_page_tabbar_superbutton_mobile";
    //爱演直播入口点击
    public static String home_page_tabbar_superbutton_aiyan = "fx3_home_page_tabbar_superbutton_aiyan";

    //首页顶部搜索点击
    public static String home_page_navigation_search = "fx3_home_page_navigation_search";
    //按钮-历史记录点击
    public static String home_page_navigation_histroy = "fx3_home_page_navigation_histroy";
    //按钮-历史记录-点击播放直播间
    public static String home_page_navigation_histroy_enter_room = "fx3_home_page_navigation_histroy_enter_room";
    //点击关注按钮
    public static String click_home_topbar_follow = "fx3_click_home_topbar_follow";
    /**
     * Differs from home_page_follow_live below: the two report different IDs (fx3_home_follow_live
     * and fx3_home_page_follow_live), so picking one over the other changes which event is
     * recorded.
     */
    public static String home_follow_live = "fx3_home_follow_live";

    //首页banner
    public static String home_page_banner = "fx3_home_page_banner";
    //首页banner事件前缀
    public static String home_page_banner_prefix = "fx3_home_page_banner_";
    //首页banner事件前缀
    public static String home_page_banner_alt_prefix = "fx3_home_page_banner_";
    //首页功能入口事件前缀
    public static String home_page_function_prefix = "fx3_home_page_function_";

    //首页导航栏
    //关注 命中
    public static String home_page_follow = "fx3_home_page_follow";
    //同城  命中
    public static String home_page_city = "fx3_home_page_city";
    //歌星 命中
    public static String home_page_singer = "fx3_home_page_singer";
    //女神 命中
    public static String home_page_goddess = "fx3_home_page_goddess";
    //男神 命中
    public static String home_page_mengod = "fx3_home_page_mengod";
    //新人 命中
    public static String home_page_nova = "fx3_home_page_nova";

    //首页导航栏点击进入直播间命中
    //关注 进入直播间命中
    public static String home_page_follow_live = "fx3_home_page_follow_live";
    //同城  进入直播间命中
    public static String home_page_city_live = "fx3_home_page_city_live";
    //歌星 进入直播间命中
    public static String home_page_singer_live = "fx3_home_page_singer_live";
    //女神 进入直播间命中
    public static String home_page_goddess_live = "fx3_home_page_goddess_live";
    //男神 进入直播间命中
    public static String home_page_mengod_live = "fx3_home_page_mengod_live";
    //新人 进入直播间命中
    public static String home_page_nova_live = "fx3_home_page_nova_live";
    //热门 进入直播间命中
    public static String home_page_hot_live = "fx3_home_page_hot_live";
    /**
     * Has its own ID, separate from home_page_hot_live and the per-category _live IDs above.
     */
    public static String home_page_invisible_recommendation_live = "fx3_home_page_invisible_recommendation_live";

    //关心用户的自动播放命中
    public static String home_page_auto_play_live = "fx3_home_page_auto_play_live";
    //手机移动网络下自动播放点击
    public static String mobile_auto_play_live = "fx3_mobile_auto_play_live";

    //更多页界面:二级按钮：
    //二级按钮：菜单图标点击
    public static String click_home_more_mene_icon = "fx3_click_home_more_mene_icon";
    // 二级按钮：同城点击
    public static String click_home_more_citywide = "fx3_click_home_more_citywide";
    // 二级按钮：歌星点击
    public static String click_home_more_singer = "fx3_click_home_more_singer";
    // 二级按钮：女神点击
    public static String click_home_more_goddess = "fx3_click_home_more_goddess";
    // 二级按钮：男神点击
    public static String click_home_more_mengod = "fx3_click_home_more_mengod";
    // 二级按钮：新人点击
    public static String click_home_more_nova = "fx3_click_home_more_nova";
    // 二级按钮：好声音点击
    public static String click_home_more_goodvoice = "fx3_click_home_more_goodvoice";
    // 二级按钮：心情点击
    public static String click_home_more_mood = "fx3_click_home_more_mood";
    // 二级按钮：才艺点击
    public static String click_home_more_skill = "fx3_click_home_more_skill";

    // 分类页界面:二级按钮：
    // 二级按钮：超级点击
    public static String click_home_more_super_star = "fx3_click_home_more_super_star";
    // 二级按钮：大腕点击
    public static String click_home_more_big_star = "fx3_click_home_more_big_star";
    // 二级按钮：红人点击
    public static String click_home_more_red_star = "fx3_click_home_more_red_star";
    // 二级按钮：新人点击
    public static String click_home_more_new_star = "fx3_click_home_more_new_star";
    // 二级按钮：k星点击
    public static String click_home_more_kstar = "fx3_click_home_more_kstar";
    // 二级按钮：情怀点击
    public static String click_home_more_emotion = "fx3_click_home_more_emotion";
    // 二级按钮：司仪点击
    public static String click_home_more_mc = "fx3_click_home_more_mc";
    // 二级按钮：新秀点击
    public static String click_home_more_young_idol = "fx3_click_home_more_youngIdol";
    // 二级按钮：搞笑点击
    public static String click_home_more_humor = "fx3_click_home_more_humor";
    // 二级按钮：nj点击
    public static String click_home_more_nj = "fx3_click_home_more_nj";
    // 二级按钮：tina点击
    public static String click_home_more_tina = "fx3_click_home_more_tina";
    // 二级按钮：音乐剧点击
    public static String click_home_more_musical = "fx3_click_home_more_musical";

    //歌单tab-歌单id命中数
    public static String liveroom_songsheet_tab = "fx_liveroom_songsheet_tab";

    /**
     * A null context drops the event without any error, and eventId is passed through as given.
     * For example, onEvent(ctx, home_page_enter) reports fx3_home_page_enter.
     */
    public static void onEvent(Context context, String eventId) {
        if (context != null) {
            EventReporter.reportEvent(context, eventId);
        }
    }

    /**
     * Sends one positional value with the ID, under the same null-context rule.
     */
    public static void onEvent(Context context, String eventId, String p1Value) {
        if (context != null) {
            EventReporter.reportEvent(context, eventId, p1Value);
        }
    }

    /**
     * The two positional values go in order, p1 then p2; swapping the arguments swaps which slot
     * EventReporter receives.
     */
    public static void onEvent(Context context, String eventId, String p1Value, String p2Value) {
        if (context != null) {
            EventReporter.reportEvent(context, eventId, p1Value, p2Value);
        }
    }

    /**
     * Passes null for both positional values, so only params carries data, through the
     * five-argument EventReporter.reportEvent.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        if (context != null) {
            EventReporter.reportEvent(context, eventId, null, null, params);
        }
    }

    /**
     * Same argument shape as the map overload of onEvent, but routed to LiveEventReporter instead
     * of EventReporter. A null context again drops the event.
     */
    public static void onLiveEvent(Context context, String eventId, Map<String, String> paramMap) {
        if (context != null) {
            LiveEventReporter.reportEvent(context, eventId, null, null, paramMap);
        }
    }

    public static void onPartnerEvent(Context context, int parnerId) {
    }

    /**
     * The report* names that most screens call; each is the onEvent form with the same arguments.
     */
    public static void reportEvent(Context context, String eventId) {
        // Forwarding keeps the null-context check in one place, inside onEvent.
        onEvent(context, eventId);
    }

    public static void reportEvent(Context context, String eventId, String p1Value) {
        onEvent(context, eventId, p1Value);
    }

    /**
     * Behaves exactly like reportEvent(Context, String, String); both reach the one-value onEvent.
     */
    public static void reportEventWithValue(Context context, String eventId, String p1Value) {
        onEvent(context, eventId, p1Value);
    }

    /**
     * p1Value and p2Value keep their order on the way to onEvent.
     */
    public static void reportEventWithTwoValues(Context context, String eventId, String p1Value, String p2Value) {
        onEvent(context, eventId, p1Value, p2Value);
    }

    /**
     * Goes to the map overload, so the positional values reach EventReporter as null.
     */
    public static void reportEventWithParams(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void reportPartner(Context context, int partnerId) {
        // Passes partnerId unchanged to onPartnerEvent.
        onPartnerEvent(context, partnerId);
    }
}
