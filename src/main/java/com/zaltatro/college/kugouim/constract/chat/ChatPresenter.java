package com.zaltatro.college.kugouim.constract.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.ConversationCache;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.constract.callback.TargetChatListener;
import com.zaltatro.college.kugouim.constract.chat.contract.IChatPresenter;
import com.zaltatro.college.kugouim.constract.chat.contract.IChatView;
import com.zaltatro.college.kugouim.constract.unread.UnreadManager;
import com.zaltatro.college.kugouim.entities.FileDownloadInfo;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.ImageMessageContent;

import java.io.File;

/**
 * Drives a chat with one user: shows who it is, the conversation's messages (older ones on pull),
 * and sends texts and pictures (a picture is uploaded through the host first, then sent with its
 * URL; it shows at once from the local file). Opening the chat clears its unread count.
 */
public class ChatPresenter implements IChatPresenter, ConversationCache.Callback {

    public static final String KEY_USER_INFO = "USERINFO";

    private final IChatView view;
    private final ChatModel model;
    private final long myUserId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMSimpleUser targetUser;
    private ConversationCache conversation;
    private boolean destroyed;

    public ChatPresenter(IChatView view, ChatModel model, long myUserId) {
        this.view = view;
        this.model = model;
        this.myUserId = myUserId;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        if (arguments != null) {
            targetUser = arguments.getParcelable(KEY_USER_INFO);
        }
    }

    @Override
    public IMSimpleUser getTargetUser() {
        return targetUser;
    }

    @Override
    public void loadUserInfo() {
        if (targetUser == null) {
            return;
        }
        view.showTitle(TextUtils.isEmpty(targetUser.getNickname())
                ? String.valueOf(targetUser.getUserId()) : targetUser.getNickname());
        if (view instanceof TargetChatListener) {
            ((TargetChatListener) view).onUserLoaded(targetUser);
        }
    }

    @Override
    public void loadMessages() {
        if (targetUser == null) {
            return;
        }
        if (conversation == null) {
            conversation = model.getConversation(targetUser.getUserId());
            conversation.addCallback(this);
        }
        UnreadManager.getInstance().clearUnread(ConversationUtils.getConversationIdForUser(targetUser.getUserId()));
        conversation.loadLatest();
        view.refreshMessageList();
        view.scrollToLatest();
    }

    @Override
    public void loadMoreMessages() {
        if (conversation == null) {
            view.stopRefreshing();
            return;
        }
        conversation.loadOlder();
    }

    @Override
    public void sendTextMessage(String text) {
        if (targetUser == null || TextUtils.isEmpty(text)) {
            return;
        }
        model.send(myUserId, targetUser.getUserId(), 0, text);
        view.refreshMessageList();
        view.scrollToLatest();
    }

    @Override
    public void sendImageMessage(final File image) {
        if (targetUser == null || image == null || !image.exists()) {
            return;
        }
        model.uploadImage(image, new ResultCallback<FileDownloadInfo>() {
            @Override
            public void onResult(FileDownloadInfo info) {
                ImageMessageContent content = new ImageMessageContent();
                content.localImg = image.getAbsolutePath();
                content.url = info == null ? "" : info.getDownUrl();
                model.send(myUserId, targetUser.getUserId(), 1, content.toJson().toString())
                        .updateProgress(image.length(), image.length());
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshMessageList();
                        view.scrollToLatest();
                    }
                });
            }
        });
    }

    /**
     * The title bar's action: reads the conversation anew.
     */
    @Override
    public void onActionClick() {
        loadMessages();
    }

    @Override
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (targetUser != null) {
            UnreadManager.getInstance().clearUnread(ConversationUtils.getConversationIdForUser(targetUser.getUserId()));
        }
    }

    @Override
    public void onProgress(final int task, int size) {
        post(new Runnable() {
            @Override
            public void run() {
                view.refreshMessageList();
                if (task == 2) {
                    view.stopRefreshing();
                } else {
                    view.scrollToLatest();
                }
            }
        });
    }

    @Override
    public void onChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                view.refreshMessageList();
            }
        });
    }

    private void post(Runnable runnable) {
        if (!destroyed) {
            mainHandler.post(runnable);
        }
    }
}
