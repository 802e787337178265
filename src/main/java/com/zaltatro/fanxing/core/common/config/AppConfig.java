/*
 * Holds the app's storage paths and its remotely configurable settings. The paths are static
 * finals built once, when the class is first used, from the external storage root and the SDK's
 * cache directories. Each getter reads a key through ConfigHelper and passes a built-in default.
 * Integer switches count as on only when the value equals 1.
 */
package com.zaltatro.fanxing.core.common.config;

import android.os.Environment;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.core.protocol.ServerUrls;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.ApiLevel;

import java.io.File;

public class AppConfig {
    private static String platformCode = "4";

    /**
     * Every fanxing path below starts at the external storage root and ends in a slash, so a file
     * name can be appended directly.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().toString();
    public static final String giftDir = externalDir + "/fanxing/.gift/";

    public static final String giftBagDir = giftDir + ".giftbag/";
    public static final String IMAGE_DIR = externalDir + "/fanxing/.images/.user/";
    public static final String cropImageDir = externalDir + "/fanxing/.images/.crop/";
    public static final String shareImageDir = externalDir + "/fanxing/.images/.share/";
    public static final String loveShowImageDir = externalDir + "/fanxing/.images/.loveshow/";
    public static final String loveShowVideoDir = externalDir + "/fanxing/video/loveshow/";
    public static final String DEFAULT_IMAGE_DIR = externalDir + "/fanxing/fanxing_album/";
    public static final File svRootDir = CacheDirUtil.getCacheDir(SdkFacade.getApplication(), "sv");
    /**
     * If CacheDirUtil returns no sv directory, svDir falls back to an sv folder on external
     * storage. Either way it ends with a slash.
     */
    public static final String svDir = svRootDir != null ? (svRootDir.getAbsolutePath() + "/"):(externalDir + "/sv/");
    /**
     * Declared after svDir because static fields are initialized in textual order.
     */
    public static final String segmentsDir = svDir + "segments/";
    public static final String webpsDir = svDir + "webps/";
    public static final String effectDir = svDir + "effect/";
    public static final String draftsDir = svDir + "drafts/";

    public static final String mutiShowDir = svDir + "mutishow/";
    /**
     * These cache paths come from CacheDirUtil.getCachePath rather than svDir, so they are kept
     * apart from drafts and effects.
     */
    public static final String svCacheDir = CacheDirUtil.getCachePath(SdkFacade.getApplication()) + "/sv/cache/";
    public static final String homeRecCacheDir = CacheDirUtil.getCachePath(SdkFacade.getApplication()) + "/home/cache/rec/";
    /**
     * Names the recorder, uploader and feeds use: the sv root, its cache and its webp folder, the
     * folder of each user's drafts (the user id follows), and the player's starting volume. A
     * recording's session folder lies in its user's draft folder, where a saved draft is found.
     */
    public static final String rootPath = svDir;
    public static final String RECORD_ROOT_PATH = draftsDir;
    public static final String cacheDir = svCacheDir;
    public static final String webpDir = webpsDir;
    public static final String draftDirPrefix = draftsDir;
    public static final float defaultVolume = 1.0f;
    /**
     * The transport-stream cache and its backup both sit under svCacheDir.
     */
    public static final String TS_CACHE_DIR = svCacheDir + "ts/";
    public static final String TS_BACKUP_CACHE_DIR = svCacheDir + "ts_backup/";
    public static final String[] chatServers = new String[]{"chat1.live.vendor.example", "chat2.live.vendor.example"};

    /**
     * Resolves to the same path as draftsDir and draftDirPrefix.
     */
    public static final String draftsBackupDir = svDir + "drafts/";

    // 服务器地址
    private static final String SERVICE_BASE_URL_KEY = "service_base_url";
    private static final String SERVICE_UPLOAD_URL_KEY = "service_upload_url";
    private static final String SERVICE_PICTURE_CLOUD_UPLOAD_URL_KEY = "service_picture_cloud_upload_url";
    private static final String SERVICE_PICTURE_CLOUD_CHUNK_UPLOAD_URL_KEY = "service_picture_cloud_chunk_upload_url";
    private static final String MAS_URL_KEY = "mas_url";
    private static final String MS_CLIENT_DATA_KEY = "ms_client_data";
    private static final String MS_ERROR_LOG_KEY = "ms_error_log";
    private static final String SMS_NUMBER_KEY = "sms_number";
    private static final String BI_KUGOU_RPT_URL_KEY = "bi_kugou_rpt_url";

    //ack(云控)
    private static final String ACK_SERVER_URL_KEY = "ack_server_url";
    private static final String ACK_SERVER_LIST_KEY = "ack_server_list";
    private static final String ACK_REQUEST_INTERVAL_KEY = "ack_request_interval_sec";
    private static final String AUTO_PLAY_VIDEO_SWITCH = "auto_play_video_switch";

    private static final String CUSTOM_EXCEPTION_RV_REPORT="custom_exception_rv_report";

    //小视频关注功能开关
    private static final String SHORTVIDEO_FOLLOW_KEY = "shortvideo_follow_switch";
    //Android端小视频内容播放开关
    private static final String SHORTVIDEO_PLAY_ANDROID_KEY = "shortvideo_play_android";
    //是否使用web接口方案请求新浪登录
    private static final String OPEN_SINA_LOGIN_WAY = "open_sina_login_way";

    /**
     * Each URL getter asks ConfigHelper for its key and passes either a ServerUrls value or a
     * fixed address as the default argument.
     */
    public static String getHost() {
        return ConfigHelper.getString(SERVICE_BASE_URL_KEY, ServerUrls.getMoHost());
    }

    public static String getUploadUrl() {
        return ConfigHelper.getString(SERVICE_UPLOAD_URL_KEY, ServerUrls.getUploadUrl());
    }

    /**
     * The channel comes from the SDK, not from remote config.
     */
    public static String getChannelId() {
        return SdkFacade.getChannel();
    }

    public static String getPictureCloudUploadUrl() {
        return ConfigHelper.getString(SERVICE_PICTURE_CLOUD_UPLOAD_URL_KEY, "http://image.upload.vendor.example/v2/stream_upload");
    }

    public static String getPictureCloudChunkUploadUrl() {
        return ConfigHelper.getString(SERVICE_PICTURE_CLOUD_CHUNK_UPLOAD_URL_KEY, "http://image.upload.vendor.example/v2/stream_upload_chunk");
    }

    public static String getMasUrl() {
        return ConfigHelper.getString(MAS_URL_KEY, ServerUrls.getMasHost());
    }

    public static boolean isMsClientDataEnabled() {
        // Both MS switches default to 1, so they are on unless config stores another value. Any
        // other value, such as 2, turns them off.
        return ConfigHelper.getInt(MS_CLIENT_DATA_KEY, 1) == 1;
    }

    public static boolean isMsErrorLogEnabled() {
        return ConfigHelper.getInt(MS_ERROR_LOG_KEY, 1) == 1;
    }

    public static String getSmsSenderNumber() {
        return ConfigHelper.getString(SMS_NUMBER_KEY, "106900000000");
    }
    public static String getBiReportUrl() {
        return ConfigHelper.getString(BI_KUGOU_RPT_URL_KEY, ServerUrls.getKlvLogUrl());
    }

    public static final String getDefaultAckServer() {
        return ConfigHelper.getString(ACK_SERVER_URL_KEY, "http://serveraddr.service.vendor.example");
    }

    /**
     * Returns the whole comma-separated server list as a single string, without splitting it.
     */
    public static final String getReserveAckServers() {
        return ConfigHelper.getString(ACK_SERVER_LIST_KEY, "203.0.113.1,203.0.113.2,203.0.113.3,203.0.113.4,203.0.113.5,203.0.113.6,203.0.113.7,203.0.113.8,203.0.113.9,203.0.113.10,203.0.113.11,203.0.113.12,203.0.113.13,203.0.113.14,203.0.113.15");
    }

    public static final long getAckRetrySeconds() {
        // Read as a long, with a default of 600.
        return ConfigHelper.getLong(ACK_REQUEST_INTERVAL_KEY, 600);
    }


    /**
     * 是否自动播放短视频
     * @return true：打开
     */
    public static boolean isAutoPlayVideoEnabled() {
        // On only when the remote switch is 1 and ApiLevel.isSupported() is true. The switch
        // defaults to 0, so auto-play stays off unless config turns it on.
        return ConfigHelper.getInt(AUTO_PLAY_VIDEO_SWITCH, 0) == 1 && ApiLevel.isSupported();
    }

    public static boolean isCustomExceptionRvReport() {
        // Defaults to on, with a default value of 1.
        return ConfigHelper.getInt(CUSTOM_EXCEPTION_RV_REPORT, 1) == 1;
    }

    public static boolean isShortvideoFollowEnabled(){
        // Defaults to off, with a default value of 0; only a value of 1 turns it on.
        return ConfigHelper.getInt(SHORTVIDEO_FOLLOW_KEY,0) == 1;
    }
    public static boolean isShortvideoPlayAndroid(){
        // Like auto-play, this needs the remote switch set to 1 and a supported API level, and it
        // defaults to off.
        return ConfigHelper.getInt(SHORTVIDEO_PLAY_ANDROID_KEY,0) == 1 && ApiLevel.isSupported();
    }
    /**
     * Whether short videos play on Android (the remote switch).
     */
    public static boolean isVideoEnabled() {
        return isShortvideoPlayAndroid();
    }

    public static boolean isOpenSinaLoginWay(){
        // Defaults to on, with a default value of 1.
        return ConfigHelper.getInt(OPEN_SINA_LOGIN_WAY,1) == 1;
    }
}
