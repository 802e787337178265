/*
 * Maps IMSimpleUser to rows of t_imuser and back, using a Dao created lazily for each instance.
 * The other tables create a fresh UserTable whenever they need to read or write users.
 */
package com.zaltatro.college.kugouim.storage.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.imdb.BaseEntity;
import com.zaltatro.college.kugouim.imdb.Dao;
import com.zaltatro.college.kugouim.imdb.EntityTable;

public class UserTable implements EntityTable {

    /**
     * A raw Dao, created on the first getOperator call and reused by this instance only.
     */
    Dao operator=null;

    @Override
    public String getTableName() {
        return "t_imuser";
    }

    @Override
    public ContentValues toContentValues(BaseEntity entity) {
        return toContentValues((IMSimpleUser) entity);
    }

    @Override
    public BaseEntity fromCursor(Cursor cursor) {
        return readEntity(cursor);
    }

    @Override
    public void defineColumns(StringBuilder sql) {
        // userid and birthday are text columns holding numbers, and readEntity parses them back
        // with Long.parseLong.
        Dao.addTextColumn(sql, "userid");
        Dao.addTextColumn(sql, "token");
        Dao.addTextColumn(sql, "nickname");
        Dao.addTextColumn(sql, "avatar");
        Dao.addIntColumn(sql, "sex");
        Dao.addTextColumn(sql, "birthday");
        Dao.addTextColumn(sql, "matchjson");
    }

    public ContentValues toContentValues(IMSimpleUser info) {
        ContentValues values = null;
        if (info != null) {
            values = new ContentValues();
            // The numeric user id is stored as its decimal string, so 1024 becomes "1024".
            values.put("userid", info.getUserId()+"");
            values.put("token", info.getToken());
            values.put("nickname", info.getNickname());
            values.put("avatar", info.getAvatar());
            values.put("sex", info.getSex());
            values.put("birthday", info.getBirthday());
            values.put("matchjson", info.getMatchJson());
        }
        return values;
    }

    /**
     * Returns null for a null or closed cursor. Otherwise it reads only the current row and does
     * not move the cursor.
     */
    public IMSimpleUser readEntity(Cursor cursor) {
        IMSimpleUser user = null;
        if (cursor != null && !cursor.isClosed()) {
            user = new IMSimpleUser();
            user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            user.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("userid"))));
            user.setToken(cursor.getString(cursor.getColumnIndex("token")));
            user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setBirthday(Long.parseLong(cursor.getString(cursor.getColumnIndex("birthday"))));
            user.setMatchJson(cursor.getString(cursor.getColumnIndex("matchjson")));
        }
        return user;
    }

    /**
     * Returns the raw field typed as Dao<IMSimpleUser> for callers.
     */
    public Dao<IMSimpleUser> getOperator() {
        if (operator == null) {
            operator = new Dao<IMSimpleUser>(this);
        }
        return operator;
    }
}
