/*
 * Reads incoming chat messages and checks how they are stored. The offline pull's answer and a
 * pushed socket frame are turned into messages, which are inserted into per-conversation message
 * tables and read back newest first. Each test first attaches a host for the signed-in user,
 * because the parsers use that user to decide direction and to drop entries. The later tests show
 * that attaching or inserting a user seeds a conversation with a first message.
 */
package com.zaltatro.college.kugouim.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.college.kugouim.IMClient;
import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.constract.callback.TargetChatListener;
import com.zaltatro.college.kugouim.entities.FileDownloadInfo;
import com.zaltatro.college.kugouim.entities.FriendListResponse;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.MatchBody;
import com.zaltatro.college.kugouim.entities.UserInfo2;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;
import com.zaltatro.college.kugouim.entities.WishMessageContent;
import com.zaltatro.college.kugouim.global.parser.OfflineMessageParser;
import com.zaltatro.college.kugouim.global.parser.PushMessageParser;
import com.zaltatro.college.kugouim.storage.table.MessageTable;
import com.zaltatro.college.kugouim.storage.table.UserTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages that arrive (the offline pull's answer, a pushed socket frame) read into
 * messages of the user's conversations and kept in the user's IM database, newest first; what
 * is already kept is not read again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImMessageStoreTest {

    /** The host side that the app hands to IMManager.attach: its context and the logged-in user. */
    private static IMClient host(final Context context, long userId) {
        // With no greeting, the host's loadUserInfo never answers.
        return host(context, userId, null);
    }

    /** The same, answering the assistant's greeting request with greeting. */
    private static IMClient host(final Context context, long userId, final UserInfo2 greeting) {
        // The host's current user is only this id; the parsers compare message uids against it.
        final IMSimpleUser user = new IMSimpleUser();
        user.setUserId(userId);
        return new IMClient() {
            public Context getContext() { return context; }
            public String getToken() { return "token"; }
            public String getSessionId() { return null; }
            public IMSimpleUser getCurrentUser() { return user; }
            public void setStatus(int status) { }
            public void logout() { }
            public void openConversation(long uid) { }
            public void loadMessages(long uid, ResultCallback<MatchBody> l) { }
            public void openUserChat(Context c, long uid) { }
            public void openTargetChat(Context c, TargetChatListener l) { }
            public void openChatRequest(Context c, VideoMessageContent v) { }
            public void openActivity(Context c, Class<?> cls, Bundle params) { }
            public void loadSessions(ResultCallback<FriendListResponse> l) { }
            public void uploadFile(File file, ResultCallback<FileDownloadInfo> callback) { }
            public int getUnreadCount() { return 0; }
            public void isFriend(long tuid, ResultCallback<Boolean> resultCallback) { }
            public void loadUserInfo(ResultCallback<UserInfo2> callback) {
                // The greeting is handed back synchronously, so any seeding it triggers is done by
                // the time attach returns.
                if (greeting != null) callback.onResult(greeting);
            }
        };
    }

    /**
     * One offline list entry: addtime is in seconds, and message is spliced in as raw JSON rather
     * than as a quoted string.
     */
    private static String offlineEntry(long uid, long addtimeSeconds, String msgid, String message) {
        return "{\"uid\":" + uid + ",\"addtime\":" + addtimeSeconds + ",\"msgid\":\"" + msgid
                + "\",\"tag\":\"chat\",\"message\":" + message + "}";
    }

    /**
     * Reduces each message to "msgId:text", so whole query results can be compared as one string.
     */
    private static List<String> texts(List<IMSimpleMessage> messages) {
        List<String> texts = new ArrayList<String>();
        for (IMSimpleMessage message : messages) {
            texts.add(message.getMsgId() + ":" + message.getMessage());
        }
        return texts;
    }

    @Test
    public void offlineMessagesAreReadKeptAndNotReadTwice() throws Exception {
        IMManager.getInstance().attach(host(RuntimeEnvironment.getApplication(), 1001L));
        JSONObject answer = new JSONObject("{\"status\":1,\"list\":["
                + offlineEntry(2002, 1600000000L, "m1", "{\"msgtype\":201,\"alert\":\"hi\"}") + ","
                + offlineEntry(2002, 1600000005L, "m2", "{\"msgtype\":501,\"content\":\"{\\\"wish_title\\\":\\\"w\\\"}\"}") + ","
                + offlineEntry(1001, 1600000006L, "own", "{\"msgtype\":201,\"alert\":\"mine\"}") + ","
                + offlineEntry(2002, 1600000009L, "m3", "{\"msgtype\":999}") + "]}");

        List<IMSimpleMessage> messages = new OfflineMessageParser().parse(answer);
        // Four entries come in and three come out; the entry whose uid is the signed-in user 1001
        // is dropped, leaving m1, m2, m3 in order.
        assertEquals(3, messages.size());
        IMSimpleMessage first = messages.get(0);
        // addtime 1600000000 seconds is read as 1600000000000 ms.
        assertEquals(1600000000000L, first.getTime());
        assertEquals(2002L, first.getUid());
        assertEquals(1001L, first.getTuid());
        // The sender is 2002 and the target is the signed-in user, so this message is marked with
        // direct 1.
        assertEquals(1, first.getDirect());
        // Wire msgtype 501 is read as type 6, and its nested content string parses into a wish
        // with title "w".
        assertEquals(6, messages.get(1).getMsgType());
        assertEquals("w", ((WishMessageContent) messages.get(1).createContent()).getWishTitle());
        // An unknown msgtype such as 999 is still kept, but with the fixed unsupported-type text
        // as its message.
        assertEquals("[该消息类型不支持，请升级至最新版本]", messages.get(2).getMessage());

        String conversation = ConversationUtils.getConversationId(first);
        // The conversation id is "t_msg_" followed by the other party's uid.
        assertEquals("t_msg_2002", conversation);
        MessageTable table = new MessageTable(conversation);
        for (IMSimpleMessage message : messages) {
            // insert returns the row id, which is set back on the message.
            message.setId(table.getOperator().insert(message));
        }

        // a fresh table object reads the same rows back
        MessageTable again = new MessageTable("t_msg_2002");
        // queryLatest(2) returns the two newest rows, m3 and then m2.
        assertEquals("[m3:[该消息类型不支持，请升级至最新版本], m2:{\"wish_title\":\"w\"}]",
                texts(again.queryLatest(2)).toString());
        // queryBefore uses strict "before": m3, at exactly 1600000009000 ms, is left out, and the
        // older rows come back newest first.
        assertEquals("[m2:{\"wish_title\":\"w\"}, m1:hi]",
                texts(again.queryBefore(1600000009000L, 0, 10)).toString());
        // With a limit of 1, only the newest older row is returned: m2, at addtime 1600000005 s ×
        // 1000.
        assertEquals(1600000005000L, again.queryBefore(1600000009000L, 0, 1).get(0).getTime());

        // the same answer again: nothing newer than what is kept
        assertNull(new OfflineMessageParser().parse(answer));
        // A status of 0 with an empty list also gives null rather than an empty list.
        assertNull(new OfflineMessageParser().parse(new JSONObject("{\"status\":0,\"list\":[]}")));
    }

    @Test
    public void assistantConversationIsSeededWithItsGreeting() {
        UserInfo2 greeting = new UserInfo2();
        greeting.setText("welcome");
        greeting.setTime(1600000200000L);
        IMManager.getInstance().attach(host(RuntimeEnvironment.getApplication(), 6006L, greeting));

        // Attaching user 6006 with a greeting fills the conversation with user -1; reading it
        // takes no other step.
        List<IMSimpleMessage> kept = new MessageTable(ConversationUtils.getConversationIdForUser(-1)).queryLatest(10);
        assertEquals(2, kept.size());
        // Of the two kept rows, read newest first, the greeting's text is the second.
        assertEquals("welcome", kept.get(1).getMessage());
    }

    @Test
    public void matchedUsersConversationIsSeededWithTheMatch() {
        IMManager.getInstance().attach(host(RuntimeEnvironment.getApplication(), 1001L));
        IMSimpleUser matched = new IMSimpleUser();
        matched.setUserId(7007L);
        matched.setMatchJson("{\"userid\":7007,\"nickname\":\"林小夏\",\"tag\":\"m7\"}");
        // Inserting a user that carries match JSON seeds that user's conversation with exactly one
        // message.
        new UserTable().getOperator().insert(matched);

        List<IMSimpleMessage> kept = new MessageTable(ConversationUtils.getConversationIdForUser(7007)).queryLatest(10);
        assertEquals(1, kept.size());
        // The seeded message's tag is taken from the match JSON's "tag" field.
        assertEquals("m7", kept.get(0).getTag());
    }

    @Test
    public void pushedFrameForThisUserIsRead() throws Exception {
        IMManager.getInstance().attach(host(RuntimeEnvironment.getApplication(), 3003L));
        // The frame's top-level uid, 3003, is the receiver and matches the attached user; the
        // inner uid, 4004, is the sender.
        String frame = "{\"_t\":2,\"uid\":3003,\"messages\":[{\"id\":\"s9\",\"m\":{\"uid\":4004,"
                + "\"addtime\":1600000100,\"msgid\":\"p1\",\"tag\":\"chat\",\"message\":{\"msgtype\":502,\"alert\":\"[笑]\"}}}]}";

        List<IMSimpleMessage> messages = new PushMessageParser().parse(new JSONObject(frame));
        IMSimpleMessage message = messages.get(0);
        // The server-side id comes from the wrapper's "id" field, not from msgid.
        assertEquals("s9", message.getMsgIdServer());
        // Wire msgtype 502 is read as type 7, with the alert text as the message.
        assertEquals(7, message.getMsgType());
        assertEquals("[笑]", message.getMessage());
        assertEquals(1, message.getDirect());
        assertEquals("t_msg_4004", ConversationUtils.getConversationId(message));

        // The same frame addressed to another user, 5005, is not read at all: the parser returns
        // null.
        assertNull(new PushMessageParser().parse(new JSONObject(frame.replace("\"uid\":3003", "\"uid\":5005"))));
    }
}
