package com.zaltatro.common.im;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.college.kugouim.IMClient;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.constract.callback.TargetChatListener;
import com.zaltatro.college.kugouim.entities.ContactEntity;
import com.zaltatro.college.kugouim.entities.FriendListResponse;
import com.zaltatro.college.kugouim.entities.FileDownloadInfo;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.MatchBody;
import com.zaltatro.college.kugouim.entities.UserInfo2;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;
import com.zaltatro.college.kugouim.storage.table.ContactTable;
import com.zaltatro.college.kugouim.util.HashUtil;
import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ImManager implements IMClient {
    private static ImManager instance;

    private ChatCallback listener;

    ContactInsertCallback contactInsertCallback;

    public interface ChatCallback {

    }

    public interface ContactInsertCallback {
        public void onContactInserted();
    }

    public static ImManager getInstance() {
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }
        return instance;
    }

    public void setContactInsertCallback(ContactInsertCallback callback) {
        this.contactInsertCallback = callback;
    }

    @Override
    public Context getContext() {
        return SdkFacade.getApplication().getApplicationContext();
    }


    @Override
    public void loadSessions(ResultCallback<FriendListResponse> callback) {
    }

    IMSimpleUser currentUser;

    private IMSimpleUser buildCurrentUser() {
        if (UserSession.getCurrentUser() != null) {
            currentUser = new IMSimpleUser();
            currentUser.setUserId(UserSession.getKugouId());
            currentUser.setSex(UserSession.getSex());
            currentUser.setAvatar(UserSession.getKugouAvatarUrl());
            currentUser.setNickname(UserSession.getKugouNickname());
            currentUser.setToken(UserSession.getToken());
            return currentUser;
        }
        return null;
    }

    public static IMSimpleUser createSimpleUser(long uid, int sex, String avatar, String nickName) {
        IMSimpleUser owner = new IMSimpleUser();
        owner.setUserId(uid);
        owner.setSex(sex);
        owner.setAvatar(avatar);
        owner.setNickname(nickName);
        return owner;
    }

    public static IMSimpleUser createSimpleUser(SVMineHomeEntity userInfo) {
        IMSimpleUser owner = null;
        if (userInfo != null) {
            owner = new IMSimpleUser();
            owner.setUserId(userInfo.user_id);
            owner.setSex(userInfo.sex);
            owner.setAvatar(userInfo.img);
            owner.setNickname(userInfo.nick_name);
        }
        return owner;
    }


    @Override
    public void loadUserInfo(ResultCallback<UserInfo2> callback) {
    }

    @Override
    public IMSimpleUser getCurrentUser() {
        if (UserSession.getCurrentUser() != null) {
            buildCurrentUser();
            return currentUser;
        }
        return null;
    }

    @Override
    public String getSessionId() {
        return "YOUR_IM_APP_SECRET";
    }

    @Override
    public String getToken() {
        return String.valueOf(SdkFacade.getChannelId());
    }


    @Override
    public void loadMessages(long userId, ResultCallback<MatchBody> callback) {
    }

    @Override
    public void openChatRequest(Context context, VideoMessageContent content) {
    }

    @Override
    public void openActivity(Context content, Class<?> clazz, Bundle data) {
        SVFragContainerActivity.startFragContainer(content, clazz, data);
    }

    @Override
    public void openUserChat(Context content, long userId) {
    }

    @Override
    public void openTargetChat(Context content, TargetChatListener callback) {
    }

    @Override
    public void uploadFile(File file, final ResultCallback<FileDownloadInfo> callback) {
        String hash = HashUtil.computeHash(file).toLowerCase();
        // the picture goes to the picture cloud, as a report's do; the chat sends its address
        new ImageUploader2(getContext()).uploadFile("fxuseralbum", file, true, false, new ImageUploader2.UploadListener() {
            @Override
            public void onSuccess(String path, String absPath, long size) {
                callback.onResult(new FileDownloadInfo(CdnUrl.resolveUrl(absPath)));
            }

            @Override
            public void onError(Integer code, String msg) {
                callback.onResult(null);
            }
        });
    }

    @Override
    public int getUnreadCount() {
        return SdkFacade.getVersionCode();
    }

    @Override
    public void isFriend(long userId, ResultCallback<Boolean> callback) {
    }

    @Override
    public void setStatus(int unreadCount) {
        if (listener != null) {
        }
        MsgBadgeManager.getInstance().postUnreadCount();

        if (contactInsertCallback != null) {
            contactInsertCallback.onContactInserted();
        }
    }

    @Override
    public void openConversation(long kugouId) {
        // 获取用户信息并更新联系人未读数
        UserInfoProtocol protocol = new UserInfoProtocol(getContext());
        protocol.fetchUserInfo(0, kugouId, 2, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObject(JSONObject data) {
                SVMineHomeEntity entity = parseHomeEntity(data);
                if (entity != null) {
                    ContactEntity contactEntity = new ContactEntity();

                    List<ContactEntity> list = new ContactTable().getOperator().queryByField("userid", "" + entity.user_id);

                    if (list != null && list.size() > 0) {
                        contactEntity = list.get(0);
                    } else {
                        contactEntity.setContact(createSimpleUser(entity));
                    }
                    contactEntity.setNewMsgNum(contactEntity.getNewMsgNum() + 1); // 数据库更新至消息未读
                    new ContactTable().save(contactEntity, new ContactTable.Callback() {
                        @Override
                        public void onDone() {
                            if (contactInsertCallback != null) {
                                contactInsertCallback.onContactInserted();
                            } else {
                                LogUtil.logIm("contactInsertCallback null");
                            }
                            MsgBadgeManager.getInstance().postUnreadCount();

                        }
                    });
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    public void logout() {
        BiController.getInstance().trackSync(new ItemStatEvent(SdkFacade.getTopActivity(), TrackEvent.event13817));
    }

    private SVMineHomeEntity parseHomeEntity(JSONObject data) {
        SVMineHomeEntity htmEntity = new SVMineHomeEntity();
        if (data != null) {
            htmEntity.user_id = data.optLong("userid");
            htmEntity.nick_name = data.optString("nickname");
            htmEntity.img = data.optString("pic");
            htmEntity.sex = data.optInt("gender");
            htmEntity.masterStatus = data.optInt("master_status");
            htmEntity.studentStatus = data.optInt("certification_status");

            htmEntity.sign = data.optString("sign");
            htmEntity.age = data.optInt("age");
            htmEntity.provinceKey = data.optString("province");
            htmEntity.city = data.optString("city");
            htmEntity.middleSchool = data.optString("middle_school");
            htmEntity.school = data.optString("school");
            htmEntity.university = data.optString("university");
            htmEntity.profession = data.optString("profession");
            htmEntity.grade = data.optString("grade");
            htmEntity.colleage = data.optString("college");
            htmEntity.constellation = data.optString("constellation");

            // user status
            htmEntity.likes = data.optInt("likes");
            htmEntity.follows = data.optInt("attention");
            htmEntity.fans = data.optInt("fans");
            htmEntity.opus = data.optString("video_count");
            htmEntity.originals = data.optString("audio_count");
            htmEntity.favorite = data.optString("like_video_count");

            //user week , month, year rank info
            htmEntity.boy_week_champion = data.optInt("boy_week_champion");
            htmEntity.boy_month_champion = data.optInt("boy_month_champion");
            htmEntity.boy_year_champion = data.optInt("boy_year_champion");
            htmEntity.girl_week_champion = data.optInt("girl_week_champion");
            htmEntity.girl_month_champion = data.optInt("girl_month_champion");
            htmEntity.girl_year_champion = data.optInt("girl_year_champion");

        }
        return htmEntity;
    }


}
