/*
 * Tests MessageDatabase, which stores the messages-centre lists under the user id currently set in
 * UserSession. Each test sets the user before saving and loading, and the @After method resets it
 * to 0 so the next test does not inherit a user. The like test checks filtering by user and type,
 * pages of 12 ordered by offset descending, loading below a given offset, and a second save of the
 * same type and offset replacing the first. The system-message tests check that the nested body
 * survives a save and load, and that a table created by database version 4 still works after
 * MessageDatabase opens it.
 */
package com.zaltatro.fanxing.common.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgBody;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgDetailEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages centre keeps its lists in a database per user: likes and comments by type,
 * system messages; pages of 12 below the offset already shown, newest first; a message sent
 * again replaces its row.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {

    @After
    public void logout() {
        UserSession.setUserId(0);
    }

    /**
     * Builds a like whose timestamp, user id and video id are all derived from the offset, so each
     * offset is a distinct row; offset 3 gives timestamp 1600000003, user u3 and video v3.
     */
    private static LikeMeUserEntity like(int type, int offset, String nickname) {
        LikeMeUserEntity entity = new LikeMeUserEntity();
        entity.setMsg_type(type);
        entity.setOffset(offset);
        entity.setTimestamp(1600000000 + offset);
        entity.setNickname(nickname);
        entity.setUserid("u" + offset);
        entity.setVideo_id("v" + offset);
        return entity;
    }

    /**
     * Renders a list as offset:nickname pairs such as [2:n2, 1:n1], so order and content are
     * compared in one string.
     */
    private static String nicknames(List<LikeMeUserEntity> list) {
        List<String> names = new ArrayList<String>();
        for (LikeMeUserEntity entity : list) {
            names.add(entity.getOffset() + ":" + entity.getNickname());
        }
        return names.toString();
    }

    @Test
    public void likesAreKeptPerUserAndTypeAndPaged() {
        MessageDatabase db = new MessageDatabase(RuntimeEnvironment.getApplication());
        // Saved under user 0; user 42's query below offset 3 never returns it, which shows rows
        // are kept apart by user.
        UserSession.setUserId(0);
        db.saveLikeMeUser(like(1, 1, "nobody"));

        UserSession.setUserId(42);
        List<LikeMeUserEntity> likes = new ArrayList<LikeMeUserEntity>();
        for (int offset = 1; offset <= 14; offset++) {
            likes.add(like(1, offset, "n" + offset));
        }
        likes.add(like(2, 5, "comment"));
        // Same type and offset as an earlier entry: it replaces that row, so the later save wins
        // and type 1 still holds 14 rows.
        likes.add(like(1, 14, "n14 again"));
        db.saveLikeMeUsers(likes);

        // Offset 0 means from the top: the fourteen type-1 rows, newest first, cut to 12, that is
        // offsets 14 down to 3.
        List<LikeMeUserEntity> first = db.loadLikeMeUsers(1, 0);
        assertEquals(12, first.size());
        assertEquals("14:n14 again", first.get(0).getOffset() + ":" + first.get(0).getNickname());
        // The replacing entry keeps the video id derived from its offset, v14.
        assertEquals("v14", first.get(0).getVideo_id());
        // Loading below offset 3 gives only offsets 2 and 1, in descending order.
        assertEquals("[2:n2, 1:n1]", nicknames(db.loadLikeMeUsers(1, 3)));
        // Type 2 is kept apart from type 1 even though both have an offset 5.
        assertEquals("[5:comment]", nicknames(db.loadLikeMeUsers(2, 0)));

        UserSession.setUserId(43);
        // User 43 has saved nothing, so the same query comes back empty.
        assertTrue(db.loadLikeMeUsers(1, 0).isEmpty());
    }

    @Test
    public void systemMessagesKeepTheirBody() {
        MessageDatabase db = new MessageDatabase(RuntimeEnvironment.getApplication());
        UserSession.setUserId(77);
        List<SystemMsgDetailEntity> messages = new ArrayList<SystemMsgDetailEntity>();
        for (int offset : new int[]{3, 9}) {
            SystemMsgDetailEntity message = new SystemMsgDetailEntity();
            message.offset = offset;
            message.type = 4;
            message.title = "t" + offset;
            message.text = "text " + offset;
            message.body = new SystemMsgBody();
            message.body.video_id = "v" + offset;
            message.body.topic_id = "tp";
            messages.add(message);
        }
        // An entry with only an offset and an empty body; it is not among the two rows loaded
        // back.
        SystemMsgDetailEntity empty = new SystemMsgDetailEntity();
        empty.offset = 10;
        empty.body = new SystemMsgBody();
        messages.add(empty);
        db.saveSystemMsgs(messages);

        List<SystemMsgDetailEntity> loaded = db.loadSystemMsgs(0);
        assertEquals(2, loaded.size());
        // Offset 9 comes first, since rows load newest first.
        assertEquals(9, loaded.get(0).offset);
        assertEquals("text 9", loaded.get(0).text);
        assertEquals("v9", loaded.get(0).body.video_id);
        assertEquals("tp", loaded.get(0).body.topic_id);
        // Loading below offset 9 starts at offset 3.
        assertEquals(3, db.loadSystemMsgs(9).get(0).offset);
    }

    @Test
    public void systemMessagesAreKeptAfterAnUpgradeFromVersion4() {
        // The table as version 4 created it: a video_id column but no topic_id, and a unique key
        // over type, offset and owner.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("svapp_msg.db", 0, null);
        old.execSQL("CREATE TABLE svapp_msg_system (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myuid TEXT, msg_offset INTEGER, timestamp INTEGER, type INTEGER, title TEXT, "
                + "text TEXT, pics TEXT, audio_id TEXT, audio_source INTEGER, result TEXT, userid TEXT, "
                + "activity_id INTEGER, web_url TEXT, video_id TEXT,UNIQUE(type, msg_offset, myuid));");
        old.setVersion(4);
        old.close();
        // Opening MessageDatabase on this version-4 file must leave it usable for a save and load
        // under the current code.
        MessageDatabase db = new MessageDatabase(RuntimeEnvironment.getApplication());
        UserSession.setUserId(77);
        SystemMsgDetailEntity message = new SystemMsgDetailEntity();
        message.offset = 3;
        message.type = 4;
        message.text = "text 3";
        message.body = new SystemMsgBody();
        db.saveSystemMsgs(Collections.singletonList(message));
        assertEquals("text 3", db.loadSystemMsgs(0).get(0).text);
    }
}
