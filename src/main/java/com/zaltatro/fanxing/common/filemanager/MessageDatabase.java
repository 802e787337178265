/*
 * Caches two kinds of message lists for the logged-in user in a local SQLite file: interaction
 * messages go in svapp_msg and system messages in svapp_msg_system. Each save method turns an
 * entity into ContentValues and calls replace, so a row with the same unique key (type,
 * msg_offset, myuid) is overwritten. The bulk save methods wrap the single saves in one
 * transaction. The load methods page backwards twelve rows at a time, using the smallest offset
 * seen so far as the cursor. The nested helper creates and upgrades the schema, and a static
 * method copies the database file into the cache directory.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgBody;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgDetailEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageDatabase {

    /**
     * One helper per instance; every method reaches the database only through it, so the single
     * and bulk save methods share one connection.
     */
    private DatabaseHelper databaseHelper;

    public MessageDatabase(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Silently does nothing when the entity is null or no user is logged in (id <= 0). Only
     * positive numbers and non-empty strings are put, and replace deletes the conflicting row
     * before inserting, so omitted fields end up NULL rather than keeping their old values.
     */
    public void saveLikeMeUser(LikeMeUserEntity entity) {
        if (entity == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The ContentValues created above is simply dropped when this check returns early.
        long myuid = UserSession.getUserId();
        if (myuid <= 0) {
            return;
        }
        // Stored as text to match the TEXT column; the load methods also bind the id with
        // String.valueOf, so the two compare equal.
        values.put("myuid", String.valueOf(myuid));
        if (entity.getOffset() > 0) {
            values.put("msg_offset", entity.getOffset());
        }
        if (entity.getTimestamp() > 0) {
            values.put("timestamp", entity.getTimestamp());
        }
        if (!TextUtils.isEmpty(entity.getNickname())) {
            values.put("nickname", entity.getNickname());
        }
        if (!TextUtils.isEmpty(entity.getPic())) {
            values.put("pic", entity.getPic());
        }
        if (!TextUtils.isEmpty(entity.getUserid())) {
            values.put("userid", entity.getUserid());
        }
        if (!TextUtils.isEmpty(entity.getVideo_id())) {
            values.put("video_id", entity.getVideo_id());
        }
        if (!TextUtils.isEmpty(entity.getVideo_title())) {
            values.put("video_title", entity.getVideo_title());
        }
        if (!TextUtils.isEmpty(entity.getVideo_img())) {
            values.put("video_img", entity.getVideo_img());
        }
        // When msg_type is 0 or less the column stays NULL, and loadLikeMeUsers never returns such
        // a row because msgtype=? does not match NULL.
        if (entity.getMsg_type() > 0) {
            values.put("msgtype", entity.getMsg_type());
        }
        if (!TextUtils.isEmpty(entity.getComment_id())) {
            values.put("comment_id", entity.getComment_id());
        }
        if (!TextUtils.isEmpty(entity.getComment_content())) {
            values.put("comment_content", entity.getComment_content());
        }
        if (!TextUtils.isEmpty(entity.getComment_time())) {
            values.put("comment_time", entity.getComment_time());
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A conflict on UNIQUE(msgtype, msg_offset, myuid) replaces the old row, and the row gets
        // a new _id. SQLiteDatabase.replace logs SQL errors and returns -1 instead of throwing.
        db.replace("svapp_msg", null, values);
    }

    /**
     * A null or empty list is a no-op. The helper hands back the same open database that
     * saveLikeMeUser obtains, so every replace runs inside this transaction. The batch commits
     * only if the loop finishes.
     */
    public void saveLikeMeUsers(List<LikeMeUserEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (LikeMeUserEntity entity : list) {
                saveLikeMeUser(entity);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // The connection is closed after each batch; the next getWritableDatabase or
            // getReadableDatabase call reopens it through the helper.
            db.close();
        }

    }

    /**
     * An offset of 0 or less loads the newest page. Any other offset returns rows strictly below
     * it. For example, with stored offsets 30 down to 1 for one msgtype, offset 0 yields 30..19,
     * offset 19 yields 18..7, and offset 7 yields 6..1. No login check is made, but rows are only
     * ever saved for ids > 0, so a logged-out id finds nothing.
     */
    public List<LikeMeUserEntity> loadLikeMeUsers(int msgtype, int offset) {
        List<LikeMeUserEntity> list = new ArrayList<LikeMeUserEntity>();
        String selection = "msgtype=? AND myuid=?";
        long myuid = UserSession.getUserId();
        String[] selectionArgs = {String.valueOf(msgtype), String.valueOf(myuid)};
        if (offset > 0) {
            selection += " AND msg_offset<?";
            // The array is rebuilt so that it has three arguments, in the same order as the three
            // placeholders in the selection.
            selectionArgs = new String[]{String.valueOf(msgtype), String.valueOf(myuid),
                    String.valueOf(offset)};
        }
        String orderBy = "msg_offset DESC";
        String limit = "12";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cur = db.query("svapp_msg", null, selection, selectionArgs, null, null, orderBy,
                limit);

        // Column indices are looked up once; -1 means the column is missing, and the guarded
        // ternaries below then fall back to "" or 0. Columns left NULL by saveLikeMeUser come back
        // from the cursor as null strings or 0, not as those defaults.
        int indexOffset = cur.getColumnIndex("msg_offset");
        int indexTime = cur.getColumnIndex("timestamp");
        int indexUserId = cur.getColumnIndex("userid");
        int indexNickname = cur.getColumnIndex("nickname");
        int indexPic = cur.getColumnIndex("pic");
        int indexVideoId = cur.getColumnIndex("video_id");
        int indexVideoTitle = cur.getColumnIndex("video_title");
        int indexVideoImg = cur.getColumnIndex("video_img");
        int indexMsgtype = cur.getColumnIndex("msgtype");
        int indexCommentId = cur.getColumnIndex("comment_id");
        int indexCommentContent = cur.getColumnIndex("comment_content");
        int indexCommentTime = cur.getColumnIndex("comment_time");

        // moveToFirst is false on an empty result, so the empty list is returned.
        if (cur.moveToFirst()) {
            do {
                LikeMeUserEntity item = new LikeMeUserEntity();
                item.setOffset(indexOffset >= 0 ? cur.getInt(indexOffset) : 0);
                item.setTimestamp(indexTime >= 0 ? cur.getInt(indexTime) : 0);
                item.setUserid(indexUserId >= 0 ? cur.getString(indexUserId) : "");
                item.setNickname(indexNickname >= 0 ? cur.getString(indexNickname) : "");
                item.setPic(indexPic >= 0 ? cur.getString(indexPic) : "");
                item.setVideo_id(indexVideoId >= 0 ? cur.getString(indexVideoId) : "");
                item.setVideo_title(indexVideoTitle >= 0 ? cur.getString(indexVideoTitle) : "");
                item.setVideo_img(indexVideoImg >= 0 ? cur.getString(indexVideoImg) : "");
                item.setMsg_type(indexMsgtype >= 0 ? cur.getInt(indexMsgtype) : 0);
                item.setComment_id(indexCommentId >= 0 ? cur.getString(indexCommentId) : "");
                item.setComment_content(
                        indexCommentContent >= 0 ? cur.getString(indexCommentContent) : "");
                item.setComment_time(indexCommentTime >= 0 ? cur.getString(indexCommentTime) : "");
                list.add(item);
            } while (cur.moveToNext());
        }
        // A failure while closing is ignored, and the rows already read are still returned.
        try {
            cur.close();
        } catch (Exception e) {
            //don't care about this
        }
        return list;
    }

    /**
     * Returns without saving when the entity is null, no user is logged in, or text is empty.
     * Offset and type are written even when they are 0. entity.body must be non-null because every
     * body column below dereferences it.
     */
    public void saveSystemMsg(SystemMsgDetailEntity entity) {
        if (entity == null) {
            return;
        }
        ContentValues values = new ContentValues();
        long myuid = UserSession.getUserId();
        if (myuid <= 0) {
            return;
        }
        values.put("myuid", String.valueOf(myuid));
        values.put("msg_offset", entity.offset);
        values.put("type", entity.type);
        if (entity.timestamp > 0) {
            values.put("timestamp", entity.timestamp);
        }
        // This check comes after the user and offset fields are set; a message with empty text is
        // discarded entirely.
        if (TextUtils.isEmpty(entity.text)) {
            return;
        }
        values.put("text", entity.text);
        if (!TextUtils.isEmpty(entity.pics)) {
            values.put("pics", entity.pics);
        }
        values.put("title", entity.title);
        values.put("audio_id", entity.body.audio_id);
        values.put("audio_source", entity.body.audio_source);
        values.put("result", entity.body.result);
        values.put("video_id", entity.body.video_id);
        values.put("userid", entity.body.userid);
        values.put("web_url", entity.body.url);
        values.put("activity_id", entity.body.activity_id);
        values.put("topic_id", entity.body.topic_id);
        // The whole body is kept as JSON so loadSystemMsgs can rebuild it with parse(); the
        // separate columns above serve as the fallback.
        values.put("body_string", entity.body.getJsonString());


        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A conflict on UNIQUE(type, msg_offset, myuid) overwrites the earlier copy of the
        // message.
        db.replace("svapp_msg_system", null, values);
    }

    /**
     * This follows the same transaction pattern as saveLikeMeUsers. An exception that escapes the
     * loop, such as one from a null body, is logged, and the whole batch rolls back because
     * setTransactionSuccessful was never reached.
     */
    public void saveSystemMsgs(List<SystemMsgDetailEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SystemMsgDetailEntity entity : list) {
                saveSystemMsg(entity);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.f("devtag", "MessageDatabase Exception bulkInsertSystem:" + e.getMessage());
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Pages through all system message types together, ordered only by msg_offset. As in
     * loadLikeMeUsers, offset <= 0 means the newest 12 rows, and a positive offset returns the 12
     * rows just below it.
     */
    public List<SystemMsgDetailEntity> loadSystemMsgs(int offset) {
        List<SystemMsgDetailEntity> list = new ArrayList<SystemMsgDetailEntity>();
        String selection = "myuid=?";
        long myuid = UserSession.getUserId();
        String[] selectionArgs = {String.valueOf(myuid)};
        if (offset > 0) {
            selection += " AND msg_offset<?";
            selectionArgs = new String[]{String.valueOf(myuid), String.valueOf(offset)};
        }
        String orderBy = "msg_offset DESC";
        String limit = "12";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cur = db.query("svapp_msg_system", null, selection, selectionArgs, null, null,
                orderBy, limit);

        int indexOffset = cur.getColumnIndex("msg_offset");
        int indexTime = cur.getColumnIndex("timestamp");
        int indexType = cur.getColumnIndex("type");
        int indexTitle = cur.getColumnIndex("title");
        int indexText = cur.getColumnIndex("text");
        int indexPics = cur.getColumnIndex("pics");
        int indexAudioId = cur.getColumnIndex("audio_id");
        int indexAudioSource = cur.getColumnIndex("audio_source");
        int indexResult = cur.getColumnIndex("result");
        int indexTUserId = cur.getColumnIndex("userid");
        int indexActivityId = cur.getColumnIndex("activity_id");
        int indexWebUrl = cur.getColumnIndex("web_url");
        int indexTopicId = cur.getColumnIndex("topic_id");
        int bodyStringId = cur.getColumnIndex("body_string");


        if (cur.moveToFirst()) {
            do {
                SystemMsgDetailEntity item = new SystemMsgDetailEntity();
                item.offset = indexOffset >= 0 ? cur.getInt(indexOffset) : 0;
                item.timestamp = indexTime >= 0 ? cur.getInt(indexTime) : 0;
                item.type = indexType >= 0 ? cur.getInt(indexType) : 0;
                item.title = indexTitle >= 0 ? cur.getString(indexTitle) : "";
                item.text = indexText >= 0 ? cur.getString(indexText) : "";
                item.pics = indexPics >= 0 ? cur.getString(indexPics) : "";
                // The body is first filled from the individual columns so that a usable body
                // exists even if the JSON cannot be parsed.
                item.body = new SystemMsgBody();
                item.body.audio_id = indexAudioId >= 0 ? cur.getString(indexAudioId) : "";
                item.body.audio_source = indexAudioSource >= 0 ? cur.getInt(indexAudioSource) : 0;
                item.body.result = indexResult >= 0 ? cur.getInt(indexResult) : 0;
                // userid is a TEXT column; the cursor converts its numeric text to a long.
                item.body.userid = indexTUserId >= 0 ? cur.getLong(indexTUserId) : 0;
                item.body.activity_id = indexActivityId >= 0 ? cur.getInt(indexActivityId) : 0;
                item.body.url = indexWebUrl >= 0 ? cur.getString(indexWebUrl) : "";
                item.body.topic_id = indexTopicId >= 0 ? cur.getString(indexTopicId) : "";
                item.body.jsonString = bodyStringId >= 0 ? cur.getString(bodyStringId) : "";
                // When parse() yields a body it replaces the column-built one. Rows whose
                // body_string is NULL, such as those that existed before that column was added by
                // an upgrade, depend on parse() returning null so that the column values are kept.
                SystemMsgBody body = item.body.parse();
                if (body != null) {
                    item.body = body;
                }

                list.add(item);
            } while (cur.moveToNext());
        }
        try {
            cur.close();
        } catch (Exception e) {
            //don't care about this
        }
        return list;
    }

    /**
     * Opens the svapp_msg.db file at schema version 6. The UNIQUE clauses in both tables define
     * what counts as the same message when replace is called.
     */
    static private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "svapp_msg.db", null, 6);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS svapp_msg");
            db.execSQL("CREATE TABLE svapp_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "myuid TEXT, msg_offset INTEGER, timestamp INTEGER, userid TEXT, nickname TEXT, pic TEXT, "
                    + "video_id TEXT,video_title TEXT, video_img TEXT, msgtype INTEGER, comment_id TEXT, "
                    + "comment_content TEXT, comment_time TEXT, UNIQUE(msgtype, msg_offset, myuid));");

            db.execSQL("DROP TABLE IF EXISTS svapp_msg_system");
            db.execSQL("CREATE TABLE svapp_msg_system (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "myuid TEXT, msg_offset INTEGER, timestamp INTEGER, type INTEGER, title TEXT, "
                    + "text TEXT, pics TEXT, audio_id TEXT, audio_source INTEGER, result TEXT, userid TEXT, "
                    + "activity_id INTEGER, web_url TEXT, video_id TEXT,body_string TEXT,topic_id TEXT,UNIQUE(type, msg_offset, myuid));");
        }

        /**
         * Only svapp_msg_system is touched; svapp_msg keeps its schema from every older version.
         * Each branch takes one starting version straight to the version 6 layout. Versions 1 to 3
         * drop the table and its data, and versions 4 and 5 add the missing columns, which leaves
         * NULL in existing rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 1) {
                db.execSQL("DROP TABLE IF EXISTS svapp_msg_system");
                db.execSQL("CREATE TABLE svapp_msg_system (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "myuid TEXT, msg_offset INTEGER, timestamp INTEGER, type INTEGER, title TEXT, "
                        + "text TEXT, pics TEXT, audio_id TEXT, audio_source INTEGER, result TEXT, userid TEXT, "
                        + "activity_id INTEGER, web_url TEXT, video_id TEXT,body_string TEXT,topic_id TEXT,UNIQUE(type, msg_offset, myuid));");
            } else if (oldVersion == 2 || oldVersion == 3) {
                // The stored counters and offsets are reset only for the user who is logged in
                // while the upgrade runs, so that they start from zero along with the emptied
                // table.
                PrefsStore.setSystemUnreadCount(UserSession.getUserId(), 0);
                PrefsStore.setSystemMaxOffset(UserSession.getUserId(), 0);
                PrefsStore.setStarOffset(UserSession.getUserId(), 0);
                PrefsStore.setCommentOffset(UserSession.getUserId(), 0);
                db.execSQL("DROP TABLE IF EXISTS svapp_msg_system");
                db.execSQL("CREATE TABLE svapp_msg_system (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "myuid TEXT, msg_offset INTEGER, timestamp INTEGER, type INTEGER, title TEXT, "
                        + "text TEXT, pics TEXT, audio_id TEXT, audio_source INTEGER, result TEXT, userid TEXT, "
                        + "activity_id INTEGER, web_url TEXT, video_id TEXT,body_string TEXT,topic_id TEXT,UNIQUE(type, msg_offset, myuid));");
            } else if (oldVersion == 4) {
                // Version 4 lacks both topic_id and body_string, while version 5 lacks only
                // body_string, so the two branches add different columns.
                db.execSQL("ALTER TABLE svapp_msg_system ADD COLUMN topic_id TEXT ");
                db.execSQL("ALTER TABLE svapp_msg_system ADD COLUMN body_string TEXT ");
            } else if (oldVersion == 5) {
                db.execSQL("ALTER TABLE svapp_msg_system ADD COLUMN body_string TEXT ");
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The default SQLiteOpenHelper downgrade throws, so opening this file with an older
            // version number fails.
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * 备份数据库到缓存目录
     */
    public static void backupDatabase() {
        // Static and independent of any instance. It builds the database path by hand from the
        // package name and copies the raw file into the app cache directory, deleting any earlier
        // copy first so the copy starts fresh.
        String dbName = "svapp_msg.db";
        //数据库路径
        String packName = FxApplication.appContext.getPackageName();
        String app_path = "/data/data/" + packName;
        String databasePath = app_path + "/databases/" + dbName;

        String targetPath = CacheDirUtil.getCacheDir(FxApplication.appContext).getPath();

        File saveFile = new File(targetPath, dbName);
        //存在则删除
        FileUtils2.deleteFile(saveFile);

        //复制
        FileUtils2.copyFile(databasePath, targetPath + "/" + dbName);
    }
}
