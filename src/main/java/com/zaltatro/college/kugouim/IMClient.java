/*
 * Declares what the IM module needs from its host: an Android context, token, session id and
 * current user, screens to open for a chat, a chat request or any Activity with a Bundle, and
 * asynchronous loads of messages, sessions, user info, friendship and uploads. IMManager.attach
 * receives an implementation of it.
 */
package com.zaltatro.college.kugouim;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.college.kugouim.constract.callback.TargetChatListener;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.entities.FileDownloadInfo;
import com.zaltatro.college.kugouim.entities.FriendListResponse;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.MatchBody;
import com.zaltatro.college.kugouim.entities.UserInfo2;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;

import java.io.File;

public interface IMClient {
    Context getContext();
    String getToken();
    String getSessionId();
    IMSimpleUser getCurrentUser();
    void setStatus(int status);
    void logout();
    void openConversation(long uid);
    void loadMessages(long uid,ResultCallback<MatchBody> l);
    void openUserChat(Context context,long uid);
    void openTargetChat(Context context,TargetChatListener c);
    void openChatRequest(Context context,VideoMessageContent c);
    void openActivity(Context context ,Class<?> cls,Bundle params);
    void loadSessions(ResultCallback<FriendListResponse> l);
    void uploadFile(File file,ResultCallback<FileDownloadInfo> callback);
    int getUnreadCount();
    /**
     * The answer for the given uid arrives later through the callback rather than as a return
     * value, so callers cannot read it right after the call.
     */
    void isFriend(long tuid,ResultCallback<Boolean> resultCallback);
    void loadUserInfo(ResultCallback<UserInfo2> callback);
}
