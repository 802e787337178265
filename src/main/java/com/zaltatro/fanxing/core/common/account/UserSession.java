/*
 * Holds the signed-in account as process-wide static state: ids, token, statuses, profile,
 * location and a few profile and H5 match strings. Most accessors read and write under one shared
 * monitor. login stores the account id and token, and setUserId stores the second id; isLoggedIn
 * needs both to be above zero. That check gates the default-profile fallback in getCurrentUser and
 * decides whether saveState and restoreState act. clear resets most of the session and then
 * updates the unread manager and empties the follow cache.
 */
package com.zaltatro.fanxing.core.common.account;

import android.text.TextUtils;
import android.os.Bundle;

import com.zaltatro.college.kugouim.constract.unread.UnreadManager;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfo;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;
import com.zaltatro.fanxing.modul.setting.ui.DebugActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class UserSession
{
    /**
     * Every synchronized block in the class uses this monitor. Accessors without a block, such as
     * those for partnerId, bindPhonePartnerId, school or the H5 match fields, do not take it.
     */
    private static final Object lock = String.valueOf(1);
    private static long kugouId = 0L;// 用户酷狗ID
    private static String token = "";// 用户TOKEN
    /**
     * Volatile because it is read and written without the monitor; setBindStatus keeps it at 1 or
     * below, and -1 is the value clear restores.
     */
    private static volatile int bindStatus = -1;// 绑定状态，-1为初始值，最大为1
    private static long userId = 0L;// 用户的繁星Id

    private static int masterStatus;// 主播状态
    private static int studentStatus;// 学生认证

    private static int partnerId = 0;// 合作商Id
    private static int bindPhonePartnerId = 0;// 绑定手机号的合作商ID
    /**
     * Integer.MIN_VALUE is the value before any login type is set, and clear restores it.
     */
    private static int loginType = Integer.MIN_VALUE;// 登录方式
    private static boolean offlineLogin = false;
    private static UserInfo defaultUser;
    private static String kugouNickname = "";// 用户的酷狗昵称
    private static String kugouAvatarUrl = "";// 用户的酷狗头像Url
    private static int sex = 0; // 性别
    private static int resetCounter = 0;
    private static boolean firstLaunch = true;
    private static double lastDistance;
    private static String latitude;// 纬度
    private static String longitude;// 经度
    private static int lastBindStatus = -1;
    private static int syncCount;
    private static UserInfo currentUser;// 用户的个人信息；
    private static int pendingCount;
    private static boolean pendingLogin;
    private static boolean pendingLogout;
    private static int voteCounts;// 投票总数
    private static int voteCountsPrevious;
    private static String invitedCode="";
    private static String school;
    private static String gender;
    private static String profession;
    /** MatchUrl相关变量 */
    private static boolean fromH5Match = false;
    private static String h5MatchUrl = "";
    private static String matchAlert = "";
    private static String h5InvitedCode = "";

    /**
     * Reads the field directly, so it returns 0 whenever no profile was set, even when
     * getCurrentUser would fall back to the default profile.
     */
    public static int getCurrentUserVip(){
        synchronized (lock)
        {
            return currentUser==null?0:currentUser.getVip();
        }
    }
    /**
     * login alone does not make isLoggedIn true; setUserId must also store a positive id. The
     * account id is also handed to crash reporting and to the unread manager.
     */
    public static void login(long kugouId, String token)
    {
        synchronized (lock)
        {
            UserSession.kugouId = kugouId;
            UserSession.token = token;
            CrashReport.setUserId(String.valueOf(UserSession.kugouId));
            UnreadManager.getInstance().setCurrentUid(kugouId);

        }
    }

    public static void setUserId(long userId)
    {
        synchronized (lock)
        {
            UserSession.userId = userId;
        }
    }



    /**
     * Reads the raw fields, so the debug overrides in getMasterStatus and getStudentStatus do not
     * apply here. Either status equal to 2 gives false.
     */
    public static boolean isNotBlocked()
    {
        synchronized (lock)
        {
            if (masterStatus == 2 || studentStatus == 2) {

                return false;
            }
        }
        return true;
    }

    public static int getStudentStatus()
    {
        // The debug override is checked before the monitor is taken; while it is on, the stored
        // status is ignored.
        if(DebugActivity.sCheckBoxTwoChecked)
        {
            return DebugActivity.sCheckBoxTwoValue;
        }
        synchronized (lock)
        {
            return studentStatus;
        }
    }

    public static void setStudentStatus(int status)
    {
        synchronized (lock)
        {
            studentStatus = status;
        }
    }

    public static int getMasterStatus()
    {
        if(DebugActivity.sCheckBoxOneChecked)
        {
            return DebugActivity.sCheckBoxOneValue;
        }
        synchronized (lock)
        {
            return masterStatus;
        }
    }

    public static void setMasterStatus(int status)
    {
        synchronized (lock)
        {
            masterStatus = status;
        }
    }


    public static void setBindStatus(int status)
    {
        // Values above 1 are capped and all others pass unchanged: 3 becomes 1, 0 stays 0, -1
        // stays -1.
        bindStatus = status > 1 ? 1 : status;
    }

    public static int getBindStatus()
    {
        return bindStatus;
    }

    public static boolean isBound()
    {
        return bindStatus == 1;
    }

    public static void setPartnerId(int pId)
    {
        partnerId = pId;
    }

    public static void setLoginType(int type)
    {
        synchronized (lock)
        {
            loginType = type;
        }
    }

    public static String getLatitude() {
        synchronized (lock)
        {
            return latitude;
        }
    }

    public static void setLatitude(String latitude)
    {
        synchronized (lock)
        {
            UserSession.latitude = latitude;
        }
    }

    public static String getLongitude() {
        synchronized (lock)
        {
            return longitude;
        }
    }

    public static void setLongitude(String longitude)
    {
        synchronized (lock)
        {
            UserSession.longitude = longitude;
        }
    }

    public static int getLoginType()
    {
        synchronized (lock)
        {
            return loginType;
        }
    }

    public static long getKugouId()
    {
        synchronized (lock)
        {
            return kugouId;
        }
    }

    public static long getUserId()
    {
        synchronized (lock)
        {
            return userId;
        }
    }

    public static UserInfo getCurrentUser()
    {
        synchronized (lock)
        {
            // When no profile is set but the user is logged in, returns the cached default profile
            // without storing it in currentUser. A later setCurrentUser therefore still replaces
            // it.
            if ((currentUser == null) && (isLoggedIn()))
            {
                return loadDefaultUser();
            }
            return currentUser;
        }
    }

    public static void setCurrentUser(UserInfo user)
    {
        synchronized (lock)
        {
            currentUser = user;
        }
    }

    public static String getToken()
    {
        synchronized (lock)
        {
            return token;
        }
    }

    public static int getPartnerId()
    {
        return partnerId;
    }

    public static void setBindPhonePartnerId(int pId)
    {
        bindPhonePartnerId = pId;
    }

    public static int getBindPhonePartnerId(){
        return bindPhonePartnerId;
    }

    public static boolean isLoggedIn()
    {
        synchronized (lock)
        {
            // Both ids must be positive: a session with only the account id from login counts as
            // logged out.
            return (kugouId > 0L) && (userId > 0L);
        }
    }

    public static void clear()
    {
        synchronized (lock)
        {
            // Fields not reset here keep their values across clear: kugouNickname, sex, latitude,
            // longitude, gender, profession, grade, bindPhonePartnerId and all H5 match fields.
            kugouId = 0L;
            token = "";
            bindStatus = -1;
            userId = 0L;

            partnerId = 0;
            loginType = Integer.MIN_VALUE;

            kugouAvatarUrl = "";

            offlineLogin = false;
            resetCounter = 0;

            currentUser = null;

            pendingLogin = false;
            pendingLogout = false;

            lastBindStatus = -1;

            syncCount = 0;
            firstLaunch = true;

            lastDistance = 0;
            pendingCount = 0;
            resetCounter = 0;
            defaultUser = null;
            voteCounts = 0;
            voteCountsPrevious = 0;
            studentStatus=0;
            masterStatus=0;
            invitedCode = "";
            school="";
        }
        // Runs after the monitor is released and passes the id that was just reset to 0.
        UnreadManager.getInstance().setCurrentUid(kugouId);
        FollowUidCache.getInstance().clearUids();
    }

    public static String getSchool() {
        return school;
    }

    public static void setSchool(String school) {
        UserSession.school = school;
    }

    public static String getGender() {
        return gender;
    }

    public static void setGender(String gender) {
        UserSession.gender = gender;
    }

    public static String getProfession() {
        return profession;
    }

    public static void setProfession(String profession) {
        UserSession.profession = profession;
    }

    /** The grade (year of study) the user's profile gives. */
    private static String grade = "";

    public static void setGrade(String grade) {
        UserSession.grade = grade;
    }

    public static boolean isOfflineLogin() {
        synchronized (lock) {
            return offlineLogin;
        }
    }

    public static void setOfflineLogin(boolean flag) {
        // The log line is written before the flag is stored and does not include the flag's value.
        if (DebugLog.sDebug) {
            DebugLog.infoTag("devuser","offlineLogin:");
        }
        synchronized (lock) {
            UserSession.offlineLogin = flag;
        }
    }

    public static String getKugouNickname() {
        synchronized (lock) {
            return kugouNickname;
        }
    }

    public static void setKugouAvatarUrl(String url) {
        synchronized (lock) {
            kugouAvatarUrl = url;
        }
    }

    public static String getKugouAvatarUrl() {
        synchronized (lock) {
            return kugouAvatarUrl;
        }
    }

    public static void setKugouNickname(String name) {
        synchronized (lock) {
            kugouNickname = name;
        }
    }

    public static int getSex() {
        synchronized (lock) {
            return sex;
        }
    }

    public static void setSex(int sex) {
        synchronized (lock) {
            UserSession.sex = sex;
        }
    }

    private static UserInfo loadDefaultUser() {
        synchronized (lock) {
            // Created once and reused until clear drops it or restoreState replaces it.
            if (defaultUser == null) {
                defaultUser = UserInfo.createDefault();
            }
            return defaultUser;
        }
    }
    public static int getVoteCounts() {
        synchronized (lock) {
            return voteCounts;
        }
    }

    public static void setVoteCounts(int counts) {
        synchronized (lock) {
            voteCounts = counts;
        }
    }

    /**
     * 保存级别为0，或主播状态、学生状态为2时返回true
     */
    public static boolean isSaveVideoEnabled() {
        // A missing key reads as 1. Example: level 1, master status 0, student status 0 gives
        // false; level 0, or either status 2 after any debug override, gives true.
        int saveVideoLevel = (int) PrefsUtil.get(SdkFacade.getApplication(), "KEY_SAVE_VIDEO_LEVEL", 1);
        if (saveVideoLevel == 0 || (getMasterStatus() == 2 || getStudentStatus() == 2)) {
            return true;
        }
        return false;
    }

    public static boolean isFromH5Match() {
        return fromH5Match;
    }

    public static void setFromH5Match(boolean fromH5Match) {
        UserSession.fromH5Match = fromH5Match;
    }

    public static String getH5MatchUrl() {
        return h5MatchUrl;
    }

    public static void setH5MatchUrl(String h5MatchUrl) {
        UserSession.h5MatchUrl = h5MatchUrl;
    }

    public static String getMatchAlert() {
        return matchAlert;
    }

    public static void setMatchAlert(String matchAlert) {
        UserSession.matchAlert = matchAlert;
    }

    public static String getInvitedCode() {
        return invitedCode;
    }

    public static void setInvitedCode(String invitedCode) {
        UserSession.invitedCode = invitedCode;
    }

    public static String getH5InvitedCode() {
        return h5InvitedCode;
    }

    public static void setH5InvitedCode(String h5InvitedCode) {
        UserSession.h5InvitedCode = h5InvitedCode;
    }

    public static void saveState(Bundle outState) {
        // Writes nothing unless logged in. Fields are read without taking the monitor, and the
        // default profile goes in as a Parcelable, possibly null.
        if (outState != null && isLoggedIn()) {
            outState.putString("user_token", token);
            outState.putString("user_kugouNickname", kugouNickname);
            outState.putString("user_kugouAvatarUrl", kugouAvatarUrl);
            outState.putInt("user_sex", sex);
            outState.putInt("user_masterStatus", masterStatus);
            outState.putInt("user_studentStatus", studentStatus);
            outState.putLong("user_kugouId", kugouId);
            outState.putLong("user_userId", userId);
            outState.putString("user_invited_code", invitedCode);
            outState.putParcelable("user_sDefaultUser", defaultUser);
        }
    }

    public static void restoreState(Bundle outState) {
        synchronized (lock) {
        // Acts only when not logged in, so a live session is never overwritten. Current values
        // serve as defaults for missing keys, except invitedCode, which becomes "", and
        // defaultUser, which becomes null. currentUser is not restored, so getCurrentUser returns
        // the restored default profile once both ids are back.
        if (outState != null && !isLoggedIn()) {
            token = outState.getString("user_token", token);
            kugouNickname = outState.getString("user_kugouNickname", kugouNickname);
            kugouAvatarUrl = outState.getString("user_kugouAvatarUrl", kugouAvatarUrl);
            sex = outState.getInt("user_sex", sex);
            masterStatus = outState.getInt("user_masterStatus", masterStatus);
            studentStatus = outState.getInt("user_studentStatus", studentStatus);
            kugouId = outState.getLong("user_kugouId", kugouId);
            userId = outState.getLong("user_userId", userId);
            invitedCode = outState.getString("user_invited_code", "");
            defaultUser = outState.getParcelable("user_sDefaultUser");
            // Points the unread manager at the restored account id.
            UnreadManager.getInstance().setCurrentUid(kugouId);
        }
        }

    }

    /**
     * Same as getCurrentUser.
     */
    public static UserInfo getUserInfo() {
        return getCurrentUser();
    }

    /**
     * The user's avatar: the profile's logo when the profile is loaded, else the account's.
     */
    public static String getAvatarUrl() {
        UserInfo user = getCurrentUser();
        // A null or empty profile logo falls back to the account avatar. The profile may be the
        // default one that getCurrentUser returns.
        String logo = user != null ? user.getUserLogo() : null;
        return TextUtils.isEmpty(logo) ? getKugouAvatarUrl() : logo;
    }

    public static String getUserLogo() {
        return getAvatarUrl();
    }

    /**
     * The profile's nickname when the profile is loaded, else the account's.
     */
    public static String getNickName() {
        UserInfo user = getCurrentUser();
        // Same fallback as getAvatarUrl: a null or empty profile name gives the account nickname.
        String name = user != null ? user.getNickName() : null;
        return TextUtils.isEmpty(name) ? getKugouNickname() : name;
    }
}
