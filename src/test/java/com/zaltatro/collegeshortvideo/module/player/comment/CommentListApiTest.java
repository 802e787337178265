/*
 * Drives `CommentListApi`'s JSON callback straight through `onSuccess` with literal strings, with
 * no network involved. The `Answer` subclass records whichever of the parsed result and the fail
 * code the callback reports. The tests then read the comment rows built from `list`.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltatro.collegeshortvideo.module.player.entity.SVCommentListResult;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import org.junit.Test;

import java.util.List;

/**
 * The server's comment page as the player's comment list reads it: each comment becomes a
 * row (a reply keeps whom it answers, a comment without like data keeps no likes), and an answer
 * that does not parse is a failure with 200001.
 */
public class CommentListApiTest {

    /**
     * The two fields record the two outcomes; both stay null until a callback fires.
     */
    private static class Answer extends CommentListApi.JsonResponseCallback<SVCommentListResult> {
        SVCommentListResult result;
        Integer failCode;

        @Override
        public void onParsed(SVCommentListResult result) {
            this.result = result;
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            failCode = errorCode;
        }

        @Override
        public void onNetworkError() {
        }
    }

    @Test
    public void commentsBecomeRowsAndRepliesKeepTheirParent() {
        Answer answer = new Answer();
        // Only the first comment has a `like` object. The second has `pid` 1 plus the `puser`
        // fields of the comment it answers.
        answer.onSuccess("{\"current_page\":1,\"count\":2,\"childrenid\":\"v9\",\"list\":["
                + "{\"id\":\"c1\",\"user_id\":7,\"user_name\":\"amy\",\"content\":\"nice\",\"addtime\":\"1600000000\","
                + "\"special_child_id\":\"v9\",\"pid\":0,\"like\":{\"count\":5,\"haslike\":true}},"
                + "{\"id\":\"c2\",\"user_id\":8,\"user_name\":\"bo\",\"content\":\"thanks\",\"pid\":1,"
                + "\"puser\":\"amy\",\"puser_id\":\"7\",\"pcontent\":\"nice\"}]}");
        // A null code shows `onFail` was never called for a well-formed page.
        assertNull(answer.failCode);
        assertEquals(2, answer.result.count);

        List<LikeMeUserEntity> rows = answer.result.getList();
        assertEquals(2, rows.size());
        LikeMeUserEntity first = rows.get(0);
        assertEquals("7", first.getUserid());
        assertEquals("amy", first.getNickname());
        // The numeric `pid` 0 comes back as the string "0".
        assertEquals("0", first.getComment_pid());
        assertEquals(5, first.getLike_count());
        assertTrue(first.isIs_like());

        LikeMeUserEntity reply = rows.get(1);
        assertEquals("1", reply.getComment_pid());
        assertEquals("amy", reply.getPuser());
        // A missing `like` object leaves the like count at 0 and the liked flag false.
        assertEquals(0, reply.getLike_count());
        assertFalse(reply.isIs_like());

        // built once: asking again gives the same rows
        assertSame(rows, answer.result.getList());
    }

    @Test
    public void anAnswerThatDoesNotParseFails() {
        Answer answer = new Answer();
        answer.onSuccess("<html>busy</html>");
        // A body that isn't JSON reaches `onFail` with 200001, and `onParsed` never runs.
        assertEquals(Integer.valueOf(200001), answer.failCode);
        assertNull(answer.result);

        Answer empty = new Answer();
        empty.onSuccess("{\"count\":0,\"list\":[]}");
        // An empty `list` still parses, so `result` is set, but `getList` gives null rather than
        // an empty list.
        assertNull(empty.result.getList());
    }
}
