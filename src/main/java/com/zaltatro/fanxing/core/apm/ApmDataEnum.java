/*
 * Catalogs performance-monitoring points. Each point pairs a numeric type id with a request kind
 * (success/failure rate, elapsed time, load time or delayed time), an optional tag and a sampling
 * percent, and callers drive a measurement straight from the constant. The constructor derives
 * three flags from the request kind, and newApmBean copies them into a KeyedApmBean. The lifecycle
 * runs as startTimeConsuming or startRate, then addParams, then end. Each step asks the ApmManager
 * singleton whether this constant is running and dispatches on the request kind, so parameters
 * attach only between a start and its end. A constant crosses a Parcel as its type id plus request
 * ordinal and is rebuilt by lookup.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

/**
 * <p>
 * APM静态点功能代码
 */

public enum ApmDataEnum implements Parcelable {

    // 测试
    APM_TEST(0, APM_REQUEST.DATA_TIME),

    // ----------- 冷启动 ----------//

    // 视频首帧显示(常规直播间)
    APM_VIDEO_FIRST_FRAME_COMMON_ROOM(80001, APM_REQUEST.DATA_TIME),

    // 视频首帧显示(手机直播间)
    APM_VIDEO_FIRST_FRAME_MOBILE_ROOM(80002, APM_REQUEST.DATA_TIME),

    // 冷启动_缓存恢复(全场次)
    APM_CACHE_RECOVERY(81002, APM_REQUEST.DATA_TIME),

    // 冷启动_缓存恢复(常规直播)
    APM_CACHE_RECOVERY_COMMON_ROOM(80003, APM_REQUEST.DATA_TIME, -1),

    // 冷启动_缓存恢复(手机直播)
    APM_CACHE_RECOVERY_MOBILE_ROOM(80004, APM_REQUEST.DATA_TIME, -1),

    // 冷启动_缓存恢复(取消上述两种的其他缓存恢复类型)
    APM_CACHE_RECOVERY_OTHER(80005, APM_REQUEST.DATA_TIME),

    // 冷启动_主页对已面首页(常规直播)
    APM_MAIN_TAB_COMMON_ROOM(80006, APM_REQUEST.DATA_TIME),

    // 冷启动_主页对已面首页(手机直播)
    APM_MAIN_TAB_MOBILE_ROOM(80007, APM_REQUEST.DATA_TIME),

    // 冷启动_主页对已面首页(少儿直播)
    APM_MAIN_TAB_LOVE_SHOW(80008, APM_REQUEST.DATA_TIME),

    // 冷启动_主页对已面首页(演唱会)
    APM_MAIN_TAB_MIME(80009, APM_REQUEST.DATA_TIME),

    // ----------- 冷启动 ----------//

    /* ----------- 首页时间 ----------- */

    // 后台接入的Socket服务连接时间(全场次)
    APM_TALK_SOCKET_TIME(80010, APM_REQUEST.DATA_TIME, "TIME"),
    /**
     * Shares id 80010 with the TIME entry above; the tags "TIME" and "RATE" give default keys
     * "80010_TIME" and "80010_RATE", so the two beans stay apart.
     */
    APM_TALK_SOCKET_RATE(80010, APM_REQUEST.RATE_TYPE, "RATE"),

    // 推流丢包率(全场次)
    APM_STREAM_PUSH_LOSS_RATE(80012, APM_REQUEST.RATE_TYPE),

    // 应用的启动时间
    APM_APP_START_TIME(80013, APM_REQUEST.DATA_TIME),

    // 正常使用的比率
    APM_NORMAL_RATE(80015, APM_REQUEST.RATE_TYPE),
    /**
     * Untagged rate points with the default sampling of 100; their default keys are the bare ids
     * "80024" and "80100".
     */
    APM_CRASH_RATE(80024, APM_REQUEST.RATE_TYPE),
    APM_CRASH_RATE_SPECIAL(80100, APM_REQUEST.RATE_TYPE),

    // 离线缓存播放成功率
    APM_OFFLINE_SECOND_CACHE_RATE(80016, APM_REQUEST.RATE_TYPE),

    // 后台接入的Socket服务连接成功率
    APM_SOCKET_CONN_FAIL_RATE(80019, APM_REQUEST.RATE_TYPE),

    // 推流接口失败率
    APM_STREAM_PUSH_FAIL_RATE(80020, APM_REQUEST.RATE_TYPE),

    // 拉流接口失败率
    APM_STREAM_PULL_FAIL_RATE(80021, APM_REQUEST.RATE_TYPE),

    // 离线视频获取播放地址成功率
    APM_OFFLINE_VIDEO_PLAY_FAIL_RATE(80022, APM_REQUEST.RATE_TYPE),

    // 下单接口耗时
    APM_RECHARGE_ORDER_TIME(80027, APM_REQUEST.DATA_TIME),

    // 下单接口成功率
    APM_RECHARGE_ORDER_RATE(80027, APM_REQUEST.RATE_TYPE),

    // 一键快速登陆成功接口时间-包含等待时间
    APM_FAST_LOGIN_TIME(80029, APM_REQUEST.DATA_TIME),

    // 一键快速登陆成功接口率
    APM_FAST_LOGIN_RATE(80029, APM_REQUEST.RATE_TYPE),

    // 普通登陆（繁星、第三方登陆除外）接口时间-包含等待时间
    APM_FX_LOGIN_TIME(80030, APM_REQUEST.DATA_TIME),

    // 普通登陆（繁星、第三方登陆除外）接口成功率
    APM_FX_LOGIN_RATE(80030, APM_REQUEST.RATE_TYPE),

    // 第三方登陆接口时间-包含等待时间
    APM_THIRD_LOGIN_TIME(80043, APM_REQUEST.DATA_TIME),

    // 第三方登陆接口成功率
    APM_THIRD_LOGIN_RATE(80043, APM_REQUEST.RATE_TYPE),

    // -------------------- 酷狗登陆相关 -------------------- //
    // 酷狗一键登录接口时间
    APM_KUGOU_ONE_KEY_LOGIN_TIME(80064, APM_REQUEST.DATA_TIME),

    // 酷狗一键登录接口成功率
    APM_KUGOU_ONE_KEY_LOGIN_RATE(80064, APM_REQUEST.RATE_TYPE),

    // 酷狗调度连接时间
    APM_KUGOU_SOCKET_SCHEDULER_TIME(80065, APM_REQUEST.DATA_TIME),

    // 酷狗调度连接成功率
    APM_KUGOU_SOCKET_SCHEDULER_RATE(80065, APM_REQUEST.RATE_TYPE),
    // -------------------- 酷狗登陆相关 -------------------- //

    // 注册（含第三方注册）接口成功率
    APM_REGISTER_RATE(80031, APM_REQUEST.RATE_TYPE),

    // 查询背包的道具接口时间（包含等待网态接口）
    APM_GIFT_GET_TIME(80032, APM_REQUEST.DATA_TIME),

    // 查询背包的道具接口成功率
    APM_GIFT_GET_RATE(80032, APM_REQUEST.RATE_TYPE),

    // 查询道具商店的道具接口时间(包含等待网态接口)
    APM_STORAGE_GIFT_GET_TIME(80032, APM_REQUEST.DATA_TIME, "1"),

    // 查询道具商店的道具接口成功率
    APM_STORAGE_GIFT_GET_RATE(80032, APM_REQUEST.RATE_TYPE, "1"),

    // 送出道具接口时间(免费道具接口+付费道具接口)
    APM_GIFT_SEND_TIME(80033, APM_REQUEST.DATA_TIME),

    // 送出道具接口比率(免费道具接口+付费道具接口)
    APM_GIFT_SEND_RATE(80033, APM_REQUEST.RATE_TYPE),

    // 房间直播数据阻塞及流数据不工作比例
    APM_STREAM_BLOCK_RATE(80034, APM_REQUEST.RATE_TYPE),

    // 房间直播数据阻塞及流数据不工作比例
    APM_STREAM_BLOCK_RATE2(80046, APM_REQUEST.RATE_TYPE),

    // 房间直播数据阻塞及流数据不工作比例(开播到停播计数)
    APM_STREAM_AVAILABLE(80047, APM_REQUEST.RATE_TYPE),

    // ok云底层上报接口
    APM_STREAM_BLOCK_RATE_NEW(80055,APM_REQUEST.RATE_TYPE),

    //用户维度的ok云流不工作率
    APM_STREAM_USER_BLOCK_RATE(80062,APM_REQUEST.RATE_TYPE, "1"),
    // 进入房间数量
    APM_ENTER_ROOM_COUNT(80056,APM_REQUEST.RATE_TYPE),

    APM_ENTER_ROOM_NOTICE(80057, APM_REQUEST.RATE_TYPE),

    // 视频核心 - 进入房间请求成功率
    APM_VIDEO_CORE_ENTER_ROOM_COUNT(80070, APM_REQUEST.RATE_TYPE),

    // 视频核心 - 流数据不工作率
    APM_VIDEO_CORE_BLOCK_RATE(80071, APM_REQUEST.RATE_TYPE),

    // 视频核心 - 流发起率（服务端）
    APM_VIDEO_CORE_STREAM_RATE(80072, APM_REQUEST.RATE_TYPE),

    // H5劫持比率
    APM_H5_HIJACK_RATE(80076, APM_REQUEST.RATE_TYPE, 10),

    // 视频核心 - 流发起率（最终比率）
    APM_VIDEO_CORE_STREAM_RATE_NEW(80074, APM_REQUEST.RATE_TYPE),

    /* ----------- 常规直播间时间 ----------- */

    // 点击秀币中心 - 接口时间仅看直播
    APM_SHOW_SOCKET_TIME(80058, APM_REQUEST.DATA_TIME),
    // 接口响应率仅看直播
    APM_SHOW_SOCKET_RATE(80058, APM_REQUEST.RATE_TYPE),

    /**
     * Both entries below share 80059; as with 80010, the "TIME" and "RATE" tags keep their default
     * keys apart.
     */
    APM_ALLOW_TALK_SOCKET_TIME(80059, APM_REQUEST.DATA_TIME , "TIME"),
    APM_ALLOW_TALK_SOCKET_RATE(80059, APM_REQUEST.RATE_TYPE , "RATE"),

    // 主播挂断连麦
    APM_TALK_RETURN_SOCKET_TIME(80060, APM_REQUEST.DATA_TIME),
    /**
     * This has no tag, so it gets the same default key "80060" as the TIME entry above. A parcel
     * carrying 80060 reads back as the entry with the same request kind.
     */
    APM_TALK_RETURN_SOCKET_RATE(80060, APM_REQUEST.RATE_TYPE),

    /**
     * Type 80061 is reused untagged by the two GDX entries below; tag "1" keys this one's bean
     * apart ("80061_1"). The parcel creator returns this constant for 80061 with RATE_TYPE.
     */
    APM_LIVE_ROOM_LOADING(80061,APM_REQUEST.RATE_TYPE, "1"),
    /* ----------- 常规直播间时间 ----------- */

    // 频道列表和热门列表首页刷新，加tag区分
    APM_LIVE_CATEGORY_LOAD_TIME(80035, APM_REQUEST.DATA_TIME, "1"),
    /**
     * Id 80035 is shared by four entries: tags "1" and "2" separate category from hot, and the
     * request kind separates time from rate. From a parcel, 80035 with DATA_TIME yields the
     * category entry, because the lookup stops at the first match.
     */
    APM_LIVE_HOT_LOAD_TIME(80035, APM_REQUEST.DATA_TIME, "2"),
    APM_LIVE_CATEGORY_LOAD_RATE(80035, APM_REQUEST.RATE_TYPE, "1"),
    APM_LIVE_HOT_LOAD_RATE(80035, APM_REQUEST.RATE_TYPE, "2"),

    // 获取视频流信息接口时间
    APM_VIDEO_STEAM_GET_TIME(80037, APM_REQUEST.DATA_TIME),

    // 获取视频流信息接口成功率
    APM_VIDEO_STEAM_GET_RATE(80037, APM_REQUEST.RATE_TYPE),

    // 离线视频比率
    APM_VIDEO_OFFLINE_RATE(80036, APM_REQUEST.RATE_TYPE),

    // 手机列表页首页刷新
    APM_MOBILE_LIST_LOAD_TIME(80040, APM_REQUEST.DATA_TIME),
    /**
     * Untagged like the TIME entry above, so both default to key "80040"; only the request kind
     * tells them apart.
     */
    APM_MOBILE_LIST_LOAD_RATE(80040, APM_REQUEST.RATE_TYPE),

    // 手机直播离线比率
    APM_MOBILE_VIDEO_OFFLINE_RATE(80041, APM_REQUEST.RATE_TYPE),

    // 手机直播主播开播开直播成功率（用于与官方直播开播区别）
    APM_PREPARE_MOBILE_LIVE_RATE(80042, APM_REQUEST.RATE_TYPE),

    // 手机直播首次接收到流数据时间
    APM_FIRST_PULL_STREAM_TIME(80044, APM_REQUEST.DATA_TIME),

    // 手机直播首次接收到流数据比率
    APM_FIRST_PULL_STREAM_RATE(80044, APM_REQUEST.RATE_TYPE),

    // Gif&Svga 资源列表获取耗时
    APM_GDX_GIFT_RES_LIST_TIME(80061, APM_REQUEST.DATA_TIME),

    // Gif&Svga 资源列表获取成功率
    APM_GDX_GIFT_RES_LIST_RATE(80061, APM_REQUEST.RATE_TYPE),

    // Gif&Svga 下载-解压耗时
    APM_GDX_GIFT_RES_DOWNLOAD_UNZIP_TIME(80062, APM_REQUEST.DATA_TIME),

    // Gif&Svga 下载-解压成功率
    APM_GDX_GIFT_RES_DOWNLOAD_UNZIP_RATE(80062, APM_REQUEST.RATE_TYPE),

    // Gif&Svga 加载资源到播放耗时
    APM_GDX_GIFT_RES_LOAD_TIME(80063, APM_REQUEST.DATA_TIME),

    // Gif&Svga 加载资源到播放成功率
    APM_GDX_GIFT_RES_LOAD_RATE(80063, APM_REQUEST.RATE_TYPE),

    // Native CRASH率
    APM_NATIVE_CRASH_RATE(80073, APM_REQUEST.RATE_TYPE),

    // 送礼渲染成功率（送礼人）
    APM_GIFT_SENDER_RENDER(80080, APM_REQUEST.RATE_TYPE),

    // 收礼渲染成功率（收礼人）
    APM_GIFT_RECEIVER_RENDER(80079, APM_REQUEST.RATE_TYPE),

    // 进入直播间失败率
    APM_ENTER_ROOM_FAIL_RATE(80099, APM_REQUEST.RATE_TYPE),

    // 看聊，验证码弹出耗时
    APM_KAN_VERIFY_CODE_RATE(80081, APM_REQUEST.DATA_TIME),

    // SVGA礼物资源拉取耗时
    APM_SVGA_GIFT_RES_LOAD_TIME(80077, APM_REQUEST.DATA_TIME),

	/* ------------- 酷狗直播 ------------- */

    // 酷狗直播_视频首帧显示
    APM_KUGOU_LIVE_VIDEO_FIRST_FRAME(81001, APM_REQUEST.DATA_TIME),

    // 酷狗直播_ 缓存恢复 (仅看直播)
    APM_KUGOU_LIVE_CACHE_RECOVERY(81002, APM_REQUEST.DATA_TIME),

    // 酷狗直播_ 演唱会 - 演唱会房间Socket服务连接时间(全场次)
    APM_KUGOU_LIVE_TALK_SOCKET_TIME(81010, APM_REQUEST.DATA_TIME),

    // 酷狗直播_ 演唱会 - 演唱会房间Socket服务连接成功率(全场次)
    APM_KUGOU_LIVE_SOCKET_CONN_FAIL_RATE(81019, APM_REQUEST.RATE_TYPE),

    // 酷狗直播_ 演唱会 - 演唱会房间 获取已拥有道具接口时间(全场次)
    APM_KUGOU_LIVE_GIFT_GET_TIME(81032, APM_REQUEST.DATA_TIME),

    // 酷狗直播_ 演唱会 - 演唱会房间 获取已拥有道具接口成功率(全场次)
    APM_KUGOU_LIVE_GIFT_GET_RATE(81032, APM_REQUEST.RATE_TYPE),

    // 酷狗直播_ 演唱会 - 演唱会房间 送出道具接口耗时(全场次)
    APM_KUGOU_LIVE_GIFT_SEND_TIME(81033, APM_REQUEST.DATA_TIME),

    // 酷狗直播_ 演唱会 - 演唱会房间 送出道具接口成功率(全场次)
    APM_KUGOU_LIVE_GIFT_SEND_RATE(81033, APM_REQUEST.RATE_TYPE),

    // 酷狗直播_ 演唱会 - 演唱会房间 流不工作率(全场次)
    APM_KUGOU_LIVE_VIDEO_BLOCK_RATE(81034, APM_REQUEST.RATE_TYPE),

    // 酷狗直播_ 演唱会 - 演唱会房间 获取流信息接口时间(全场次)
    APM_KUGOU_LIVE_VIDEO_INFO_GET_TIME(81037, APM_REQUEST.DATA_TIME),

    // 酷狗直播_ 演唱会 - 演唱会房间 获取流信息接口成功率(全场次)
    APM_KUGOU_LIVE_VIDEO_INFO_GET_RATE(81037, APM_REQUEST.RATE_TYPE),

	/* ------------- 酷狗直播 ------------- */

    // 短视频_"短视频接口成功率"
    APM_SHORT_VIDEO_PLAYER_FAIL_RATE(80086, APM_REQUEST.RATE_TYPE),
    // 短视频_"短视频首播耗时"
    APM_SHORT_VIDEO_PLAYER_FIRST_FRAME(80086, APM_REQUEST.DATA_TIME),

    // 好声音投票通道切换失败率(仅看直播)
    APM_PITCH_SHOW_FAIL_RATE(81038, APM_REQUEST.RATE_TYPE);

    /**
     * 性能指标请求类别
     */
    public enum APM_REQUEST {
        /**
         * Started with startRate(result). For this kind end() reaches its default branch, and
         * because mAutoSendStatic is false, end() then calls sendStatic itself.
         */
        RATE_TYPE,//成功失败
        /**
         * Timed through startDataTime and endDataTime; mAutoSendStatic is true, so end() does not
         * call sendStatic.
         */
        DATA_TIME,// 耗时
        /**
         * Starts exactly like DATA_TIME but ends through endLoadTime, and it sets
         * mNeedStaticLoadTime, which becomes waitForLoadViews on the bean.
         */
        LOAD_TIME,// 刷块
        /**
         * Starts and ends through the manager's delay-time calls and sets mNeedStaticDelayTime,
         * which becomes waitForRequest on the bean.
         */
        DELAY_TIME//延迟获取耗时
    }

    ;

    /**
     * Log tag for the FxLogger errors raised when a lifecycle method is called on a kind it does
     * not handle.
     */
    public static final String TAG = "Apm";

    /**
     * Report id. Several constants share one, so only the id together with the request kind (or
     * the tag) identifies a constant.
     */
    private int mType;
    /**
     * Set only by the constructor: this one from LOAD_TIME, the next from DELAY_TIME, and
     * mAutoSendStatic from any kind other than RATE_TYPE.
     */
    private boolean mNeedStaticLoadTime;
    private boolean mNeedStaticDelayTime;
    private boolean mAutoSendStatic;
    /**
     * Can be replaced through addTag. When empty, the default key is the bare id.
     */
    private String mTag = "";
    /**
     * Selects the manager calls in every lifecycle method and, together with mType, is what a
     * Parcel carries.
     */
    private APM_REQUEST mApmRequest = APM_REQUEST.DATA_TIME;
    /**
     * Sampling percent copied to the bean. It is 100 unless a constructor passes another value,
     * such as 10 for APM_H5_HIJACK_RATE or -1 for the two cache-recovery room points.
     */
    private float mPickupPercent = 100;

    /**
     * Joins the id and tag in the default key, as in "80032_1".
     */
    private final static String KEY_SEPERATOR = "_";

    private final static String DEFAULT_TAG = "";

    public int getTypeId() {
        return mType;
    }

    public String getTag() {
        return mTag;
    }

    public boolean needStaticDelayTime() {
        return mNeedStaticDelayTime;
    }

    public boolean needStaticLoadTime() {
        return mNeedStaticLoadTime;
    }

    public boolean isAutoSendStatic() {
        return mAutoSendStatic;
    }

    public float getPickupPercent() {
        return mPickupPercent;
    }

    /**
     * Untagged point with a sampling of 100.
     */
    ApmDataEnum(int type, APM_REQUEST apmRequest) {
        this(type, apmRequest, 100);
    }

    /**
     * Tagged point with a sampling of 100, e.g. APM_STORAGE_GIFT_GET_TIME with tag "1".
     */
    ApmDataEnum(int type, APM_REQUEST apmRequest, String tag) {
        this(type, apmRequest, 100, tag);
    }

    /**
     * Custom sampling with an empty tag. An int literal such as -1 widens to float and so resolves
     * to this overload rather than the String one.
     */
    ApmDataEnum(int type, APM_REQUEST apmRequest, float pickupPercent) {
        this(type, apmRequest, pickupPercent, "");
    }

    /**
     * Every other constructor ends here. Only RATE_TYPE clears mAutoSendStatic, and at most one of
     * the load/delay flags can be true, since each matches a single kind.
     */
    ApmDataEnum(int type, APM_REQUEST apmRequest, float pickupPercent, String tag) {
        this.mType = type;
        this.mTag = tag;
        this.mApmRequest = apmRequest;
        this.mNeedStaticLoadTime = (apmRequest == APM_REQUEST.LOAD_TIME);
        this.mNeedStaticDelayTime = (apmRequest == APM_REQUEST.DELAY_TIME);
        this.mAutoSendStatic = (apmRequest != APM_REQUEST.RATE_TYPE);
        this.mPickupPercent = pickupPercent;
    }

    /**
     * The key may be null or empty; KeyedApmBean.getKey falls back to the type id in that case.
     */
    public static KeyedApmBean newApmBean(ApmDataEnum apmDataEnum, String key) {
        // The bean is keyed by the caller's key, not by getBeanDefaultKey; pass that method's
        // result to key it by id and tag.
        KeyedApmBean bean = new KeyedApmBean(key, apmDataEnum);
        bean.type = apmDataEnum.mType;
        bean.waitForRequest = apmDataEnum.needStaticDelayTime();
        bean.waitForLoadViews = apmDataEnum.needStaticLoadTime();
        bean.autoSendStatic = apmDataEnum.isAutoSendStatic();
        bean.pickupPercent = apmDataEnum.getPickupPercent();
        return bean;
    }

    /**
     * Returns id + "_" + tag, or the id alone when the tag is empty. For example,
     * APM_LIVE_HOT_LOAD_RATE gives "80035_2" and APM_GIFT_GET_TIME gives "80032". It reads the
     * current mTag, so an earlier addTag changes the result.
     */
    public static String getBeanDefaultKey(ApmDataEnum apmDataEnum) {
        String key;
        if (!apmDataEnum.mTag.equals("")) {
            key = apmDataEnum.getTypeId() + KEY_SEPERATOR + apmDataEnum.mTag;
        } else {
            key = apmDataEnum.getTypeId() + "";
        }
        return key;
    }

    @Override
    public String toString() {
        // Prints the id and the three flags but not the tag or request kind, so tagged variants of
        // one id and kind print identically.
        return "mType " + getTypeId() + "; " + "mNeedStaticDelayTime " + mNeedStaticDelayTime + "; " + "mNeedStaticLoadTime " + mNeedStaticLoadTime + "; " + "mAutoSendStatic " + mAutoSendStatic + "; " + "mPickupPercent " + mPickupPercent;
    }

    /**
     * Ties an ApmBean to the constant that produced it, so the description reports that constant's
     * name.
     */
    public static class KeyedApmBean extends ApmBean {
        private String key;
        public ApmDataEnum dataEnum;

        /**
         * Private, so beans are made only through newApmBean, which fills the copied fields.
         */
        private KeyedApmBean(String key, ApmDataEnum apmDataEnum) {
            super();
            this.key = key;
            dataEnum = apmDataEnum;
        }

        public String getKey() {
            // Uses the explicit key when it is non-empty; otherwise the type id as text, or null
            // for a negative type. For example, a null key with type 80013 gives "80013".
            return !TextUtils.isEmpty(key) ? key : (type >= 0 ? type + "" : null);
        }

        @Override
        protected String getDescription() {
            // The constant's declared name, e.g. "APM_GIFT_SEND_TIME".
            return dataEnum.name();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public void startTimeConsuming() {
        // elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock
        // changes don't skew the measured duration.
        startTimeConsuming(SystemClock.elapsedRealtime());
    }

    /**
     * Restarts rather than stacks: any running measurement for this constant is removed first.
     * end() stamps with elapsedRealtime, so a start stamp taken from another clock would not line
     * up with it.
     */
    public void startTimeConsuming(long consumeTime) {
        if (this.isRunning()) {
            this.remove();
        }
        // LOAD_TIME starts the same way as DATA_TIME and differs only in end(). RATE_TYPE falls to
        // the logged error and nothing starts, though any earlier run has already been removed
        // above.
        switch (mApmRequest) {
            case DATA_TIME:
            case LOAD_TIME:
                ApmManager.getInstance().startDataTime(this, consumeTime);
                break;
            case DELAY_TIME:
                ApmManager.getInstance().startDelayTime(this, consumeTime);
                break;
            default:
                FxLogger.error(TAG, "Apm...your reuqest type can not call this <startTimeConsuming> method");
                break;
        }
    }

    /**
     * Records an outcome in one step: any running rate for this constant is dropped, then a new
     * one starts with result. end() later calls sendStatic for it.
     */
    public void startRate(boolean result) {
        if (this.isRunning()) {
            this.remove();
        }
        // Any other kind only logs, after its running measurement was already removed.
        switch (mApmRequest) {
            case RATE_TYPE:
                ApmManager.getInstance().startRate(this, result);
                break;
            default:
                FxLogger.error(TAG, "Apm...your reuqest type can not call this <startRate> method");
                break;
        }
    }

    public boolean isRunning() {
        boolean isRunning = false;
        // Each kind asks the manager its own question; DATA_TIME and LOAD_TIME share the data
        // check.
        switch (mApmRequest) {
            case RATE_TYPE:
                isRunning = ApmManager.getInstance().isRateRunning(this);
                break;
            case DATA_TIME:
            case LOAD_TIME:
                isRunning = ApmManager.getInstance().isDataRunning(this);
                break;
            case DELAY_TIME:
                isRunning = ApmManager.getInstance().isDelayRunning(this);
                break;
            default:
                FxLogger.error(TAG, "Apm...your reuqest type can not call this <isRunning> method");
                break;
        }
        return isRunning;
    }

    public void end() {
        // On a constant that isn't running, end() does nothing at all, not even sendStatic.
        if (this.isRunning()) {
            switch (mApmRequest) {
                case DATA_TIME:
                    ApmManager.getInstance().endDataTime(this, SystemClock.elapsedRealtime());
                    break;
                case LOAD_TIME:
                    ApmManager.getInstance().endLoadTime(this, SystemClock.elapsedRealtime());
                    break;
                case DELAY_TIME:
                    ApmManager.getInstance().endDelayTime(this, SystemClock.elapsedRealtime());
                    break;
                default:
                    FxLogger.error(TAG, "Apm...your reuqest type can not call this <end> method");
                    break;

            }
            // Only RATE_TYPE has mAutoSendStatic false, so only rate points are sent here.
            if (!this.isAutoSendStatic()) {
                ApmManager.getInstance().sendStatic(this);
            }
        }
    }

    /**
     * Drops whatever the manager holds for this constant, whatever its kind.
     */
    public void remove() {
        ApmManager.getInstance().remove(this);
    }

    public void addParams(String paramkey, String paramValue) {
        // Parameters are dropped silently unless a measurement is running, so call this after a
        // start and before end().
        if (this.isRunning()) {
            ApmManager.getInstance().addParams(this, paramkey, paramValue);
        }
    }

    /**
     * Adds the te, position and fs fields, with fs sent as its decimal string (404 becomes "404").
     * Each field needs a running measurement to stick.
     */
    public void addError(String te, String position, int fs) {
        addParams("te", te);
        addParams("position", position);
        addParams("fs", String.valueOf(fs));
    }

    /**
     * Acts only on rate points; other kinds do nothing. It starts a failed rate, attaches the
     * error fields, adds the extra pair only when both key and value are non-empty, and then ends,
     * which sends the rate.
     */
    public void failedAndEnd(String exKey, String exValue, String te, String position, int fs) {
        if (mApmRequest == APM_REQUEST.RATE_TYPE) {
            startRate(false);
            addError(te, position, fs);

            if (!TextUtils.isEmpty(exKey) && !TextUtils.isEmpty(exValue)) {
                addParams(exKey, exValue);
            }
            end();
        }
    }

    /**
     * Sets the tag on the shared enum constant, so getBeanDefaultKey changes for every later
     * caller, not just this one. Returns this for chaining.
     */
    public ApmDataEnum addTag(String tag) {
        this.mTag = tag;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel rebuilds the constant from the type id and the request ordinal. The
        // flag that follows is read and skipped.
        dest.writeInt(mType);
        // The reader compares this ordinal with APM_REQUEST's declaration order, so both sides
        // need the same order of that enum.
        dest.writeInt(mApmRequest.ordinal());
        dest.writeInt(mAutoSendStatic ? 1 : 0);
    }

    /**
     * Parcels never build new instances; they resolve to an existing constant.
     */
    public static final Creator<ApmDataEnum> CREATOR = new Creator<ApmDataEnum>() {
        public ApmDataEnum createFromParcel(Parcel source) {
            // Returns the first constant in declaration order with the matching type id and
            // request kind. Shared ids of the same kind map to the earlier entry; for example,
            // 80032 with RATE_TYPE yields APM_GIFT_GET_RATE. An unknown id yields APM_TEST.
            ApmDataEnum[] dataEnums = ApmDataEnum.values();
            ApmDataEnum enumBase = APM_TEST;
            int typeId = source.readInt();
            int requestOrdinal = source.readInt();
            // Consumes the flag written third so that reads stay aligned with writeToParcel. The
            // returned constant supplies its own flag.
            source.readInt();
            for (ApmDataEnum dataEnum : dataEnums) {
                if (dataEnum.getTypeId() == typeId && dataEnum.mApmRequest.ordinal() == requestOrdinal) {
                    return dataEnum;
                }
            }
            return enumBase;
        }

        public ApmDataEnum[] newArray(int size) {
            // Standard array factory required by Parcelable.Creator.
            return new ApmDataEnum[size];
        }
    };
}
