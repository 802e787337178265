package com.zaltatro.college.kugouim.constract.chat;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.CacheManager;
import com.zaltatro.college.kugouim.cache.ConversationCache;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.entities.FileDownloadInfo;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.global.ChatApi;

import java.io.File;

/**
 * The data of a chat: the conversation's cached messages, building and sending the user's
 * messages (direction 2, from the user to the target), uploading pictures through the host.
 */
public class ChatModel {

    public ConversationCache getConversation(long targetUserId) {
        return CacheManager.getInstance().getCache(ConversationUtils.getConversationIdForUser(targetUserId), true);
    }

    /**
     * Sends a message of the type (0 text, 1 picture) with its content from the user to the
     * target; it shows at once and is sent in the background.
     */
    public IMSimpleMessage send(long myUserId, long targetUserId, int msgType, String content) {
        IMSimpleMessage message = ChatApi.buildMessage(2, myUserId, targetUserId, content,
                System.currentTimeMillis());
        message.setMsgType(msgType);
        message.setIsRead(1);
        getConversation(targetUserId).addIncoming(message);
        return message;
    }

    public void uploadImage(File image, ResultCallback<FileDownloadInfo> callback) {
        if (IMManager.getInstance().getClient() != null) {
            IMManager.getInstance().getClient().uploadFile(image, callback);
        }
    }
}
