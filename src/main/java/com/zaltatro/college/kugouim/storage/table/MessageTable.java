/*
 * Holds one conversation's messages in a table named by its conversation id, mapping
 * IMSimpleMessage to and from rows. The first getOperator call on an instance builds the Dao and
 * makes sure an index on msgType exists. If the table was not yet created, that call also
 * registers it with DatabaseManager and seeds it with opening messages, chosen by the user id
 * decoded from the conversation id. The query methods then page through messages ordered by time,
 * newest first or oldest first.
 */
package com.zaltatro.college.kugouim.storage.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.MatchBody;
import com.zaltatro.college.kugouim.entities.MessageContent;
import com.zaltatro.college.kugouim.entities.TextMessageContent;
import com.zaltatro.college.kugouim.entities.UserInfo2;
import com.zaltatro.college.kugouim.entities.VideoIntroContent;
import com.zaltatro.college.kugouim.global.ChatApi;
import com.zaltatro.college.kugouim.imdb.BaseEntity;
import com.zaltatro.college.kugouim.imdb.Dao;
import com.zaltatro.college.kugouim.imdb.DbExecutor;
import com.zaltatro.college.kugouim.imdb.DatabaseManager;
import com.zaltatro.college.kugouim.imdb.EntityTable;
import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MessageTable implements EntityTable {

    /**
     * Set by the user constructor; otherwise initTable may load it from t_imuser.
     */
    IMSimpleUser user;
    /**
     * Used as the table name. With the user constructor it is derived from the user's id.
     */
    String conversationId;


    /**
     * user must not be null, since its id is read at once.
     */
    public MessageTable(IMSimpleUser user) {
        this.user = user;
        this.conversationId = ConversationUtils.getConversationIdForUser(user.getUserId());
    }

    public MessageTable(String conversationid) {
        this.conversationId = conversationid;
    }

    @Override
    public ContentValues toContentValues(BaseEntity entity) {
        return toContentValues((IMSimpleMessage) entity);
    }

    @Override
    public BaseEntity fromCursor(Cursor cursor) {
        return readEntity(cursor);
    }

    @Override
    public void defineColumns(StringBuilder sql) {
        Dao.addIntColumn(sql, "type");
        Dao.addTextColumn(sql, "uid");
        Dao.addTextColumn(sql, "tuid");
        Dao.addTextColumn(sql, "time");
        Dao.addTextColumn(sql, "msgid");
        Dao.addIntColumn(sql, "direct");
        Dao.addIntColumn(sql, "isread");
        Dao.addTextColumn(sql, "message");
        Dao.addIntColumn(sql, "deliverStatus");
        Dao.addTextColumn(sql, "msgidServer");
        Dao.addTextColumn(sql, "tag");

        Dao.addIntColumn(sql, "fromType");
        Dao.addIntColumn(sql, "msgType");
    }

    @Override
    public String getTableName() {
        // A null conversation id gives an empty table name.
        return conversationId == null ? "" : conversationId;
    }

    public ContentValues toContentValues(IMSimpleMessage immessage) {

        ContentValues values = null;
        if (immessage != null) {
            values = new ContentValues();
            // Ids and time are stored as text through string concatenation and parsed back with
            // Long.parseLong in readEntity.
            values.put("uid", immessage.getUid() + "");
            values.put("tuid", immessage.getTuid() + "");
            values.put("time", immessage.getTime2() + "");
            values.put("msgid", immessage.getMsgId() + "");
            values.put("direct", immessage.getDirect());
            values.put("isread", immessage.getIsRead());
            values.put("message", immessage.getMessage());
            values.put("deliverStatus", immessage.getDeliverStatus());
            values.put("msgidServer", immessage.getMsgIdServer());
            values.put("tag", immessage.getTag());
            values.put("fromType", immessage.getFromType());
            values.put("msgType", immessage.getMsgType());
        }
        return values;
    }

    public IMSimpleMessage readEntity(Cursor cursor) {
        IMSimpleMessage entity = null;
        if (cursor != null && !cursor.isClosed()) {
            entity = new IMSimpleMessage();
            // Copies the row id into the entity.
            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setUid(Long.parseLong(cursor.getString(cursor.getColumnIndex("uid"))));
            entity.setTuid(Long.parseLong(cursor.getString(cursor.getColumnIndex("tuid"))));
            entity.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
            entity.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
            entity.setDirect(cursor.getInt(cursor.getColumnIndex("direct")));
            entity.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
            entity.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            entity.setDeliverStatus(cursor.getInt(cursor.getColumnIndex("deliverStatus")));
            entity.setMsgIdServer(cursor.getString(cursor.getColumnIndex("msgidServer")));
            entity.setTag(cursor.getString(cursor.getColumnIndex("tag")));
            entity.setFromType(cursor.getInt(cursor.getColumnIndex("fromType")));
            entity.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));

            // Rows loaded from storage are marked as fully progressed, at 100.
            entity.progress = 100f;
        }
        return entity;
    }

    /**
     * Seeds a newly created table. The user id decoded from conversationId picks the case. -1
     * fetches user info and inserts two messages. -2 and -3 insert nothing. Any other id inserts
     * one match message when the user has match JSON.
     */
    private void initTable() {
        long uid = ConversationUtils.getUserIdFromConversation(conversationId);
        LogUtil.logIm("initTableCreate:" + conversationId);
        if (uid == -1L) {

            // The seeding happens inside this callback, so it may finish after getOperator has
            // returned.
            IMManager.getInstance().fetchUserInfo(new ResultCallback<UserInfo2>() {
                @Override
                public void onResult(UserInfo2 assistMsgEntity) {

                    TextMessageContent txtMsg = new TextMessageContent();
                    txtMsg.message = assistMsgEntity.getText();

                    IMSimpleMessage txtmessage = ChatApi.buildMessage(1,
                            -1,
                            IMManager.getInstance().getCurrentUser().getUserId(),
                            MessageContent.parseMessage(0, txtMsg.toJson()),
                            assistMsgEntity.getTime());

                    VideoIntroContent introMsg = new VideoIntroContent();
                    // The intro is stamped one unit after the text message, so ordering by time
                    // puts the text first. For example, a time of 1000 gives 1000 and 1001.
                    introMsg.time = assistMsgEntity.getTime()+1;
                    introMsg.title = assistMsgEntity.getTitle();
                    introMsg.thumb = assistMsgEntity.getThumb();
                    introMsg.videoHash = assistMsgEntity.getVideoHash();

                    IMSimpleMessage message = ChatApi.buildMessage(1,
                            -1,
                            IMManager.getInstance().getCurrentUser().getUserId(),
                            MessageContent.parseMessage(4, introMsg.toJson()),
                            assistMsgEntity.getTime() + 1);
                    ArrayList<IMSimpleMessage> messages = new ArrayList<IMSimpleMessage>();
                    messages.add(txtmessage);
                    messages.add(message);
                    for (IMSimpleMessage seed : messages) {
                        // messageOperator is already set before initTable runs, so getOperator
                        // returns the existing Dao here and does not seed again.
                        getOperator().insert(seed);
                    }
                }
            });

        } else if (uid == -2L) {

        } else if (uid == -3L) {

        } else {
            // A table opened by conversation id has no user yet, so the user is looked up by uid
            // in t_imuser, taking the first match.
            if (user == null) {
                UserTable table = new UserTable();
                Dao operator = table.getOperator();

                List<IMSimpleUser> users = operator.query("userid", uid + "");
                if (users != null && users.size() > 0) {
                    user = users.get(0);
                }
            }

            if (user != null) {
                String matchJson = user.getMatchJson();
                if (!TextUtils.isEmpty(matchJson)) {
                    // The match message is built with a time of 0.
                    IMSimpleMessage message = ChatApi.buildMessage(
                            1,
                            uid,
                            IMManager.getInstance().getCurrentUser().getUserId(),
                            matchJson, 0);
                    // The stored match JSON is read as a MatchBody. Its tag is copied so it is
                    // written to the "tag" column.
                    MatchBody body = new MatchBody().parse(matchJson);
                    message.setTag(body.tag);

                    ArrayList<IMSimpleMessage> messages = new ArrayList<IMSimpleMessage>();
                    messages.add(message);
                    for (IMSimpleMessage seed : messages) {
                        getOperator().insert(seed);
                    }
                }
            } else {
                // With no user, this conversation gets no seed message.
                LogUtil.logIm("MessageTable mUser == null:" + conversationId);
            }
        }
    }

    /**
     * Set once per instance by getOperator and shared by all the query methods.
     */
    private Dao messageOperator;

    public Dao<IMSimpleMessage> getOperator() {
        if (messageOperator == null) {
            // The field is assigned before initTable runs, so the inserts inside initTable reuse
            // this Dao instead of entering this block again.
            messageOperator = new Dao<IMSimpleMessage>(this);

            synchronized (messageOperator) {
                if (!messageOperator.isTableCreated()) {

                    // Registration and seeding happen only when the Dao reports that the table is
                    // not yet created.
                    DatabaseManager.getInstance()
                            .registerTable(messageOperator.getTable());

                    initTable();
                }

                // The msgType index is checked on the first getOperator call of each instance and
                // created only when it is missing.
                boolean result = DbExecutor.hasIndex(getTableName(), "msgType");
                if (!result) {
                    DbExecutor.createIndex(getTableName(), "msgType");
                }

                // In debug builds, logs whether the index now exists.
                if (DebugLog.debug) {
                    DebugLog.infoTag("MessageTable", "MSGTYPE:" + DbExecutor.hasIndex(getTableName(), "msgType"));
                }
            }
        }
        return messageOperator;
    }

    /**
     * 获取最近特定条数量的消息
     *
     * @param limit
     * @return
     */
    public List<IMSimpleMessage> queryLatest(int limit) {
        // Applies no filter. The limit is passed as a string and rows come newest first, so a
        // limit of 20 gives the 20 latest messages.
        return getOperator().query(null, null, limit + "", null, "time DESC");
    }

    /**
     * 获取starttime之前定数量的消息
     *
     * @param starttime
     * @param limit
     * @return
     */
    public List<IMSimpleMessage> queryBefore(long starttime, int offset, int limit) {
        // Selects rows whose time is less than starttime, newest first. The limit string is
        // "offset,limit", the SQLite LIMIT form, so an offset of 20 and a limit of 10 skip 20 rows
        // and return the next 10.
        return getOperator().query(new String[]{"time"}, new String[]{starttime + ""}, offset + "," + limit, "<", "time DESC");
    }


    /**
     * 获取starttime之后定数量的消息
     *
     * @param starttime
     * @param limit
     * @return
     */
    public List<IMSimpleMessage> queryAfter(long starttime, int offset, int limit) {
        // Mirrors queryBefore, but with time greater than starttime and oldest first, so the
        // results run forward from starttime.
        return getOperator().query(new String[]{"time"}, new String[]{starttime + ""}, offset + "," + limit, ">", "time ASC");
    }
}
