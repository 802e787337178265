/*
 * Keeps the friend list version in t_contactsver as a single row marked with status 2. getVersion
 * reads that row and setVersion inserts or replaces it. Both do nothing unless IMManager has a
 * current user. readEntity and toContentValues map the version and status columns to and from
 * FriendListResponse.
 */
package com.zaltatro.college.kugouim.storage.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.entities.FriendListResponse;
import com.zaltatro.college.kugouim.imdb.BaseEntity;
import com.zaltatro.college.kugouim.imdb.Dao;
import com.zaltatro.college.kugouim.imdb.EntityTable;

import java.util.List;

public class ContactsVersionTable implements EntityTable {

    /**
     * Created lazily by getOperator and reused by this instance.
     */
    Dao<FriendListResponse> operator;

    @Override
    public String getTableName() {
        return "t_contactsver";
    }

    @Override
    public void defineColumns(StringBuilder sql) {
        Dao.addIntColumn(sql, "version");
        Dao.addIntColumn(sql, "status");
    }

    @Override
    public ContentValues toContentValues(BaseEntity entity) {
        return toContentValues((FriendListResponse) entity);
    }

    @Override
    public BaseEntity fromCursor(Cursor cursor) {
        return  readEntity(cursor);
    }

    public ContentValues toContentValues(FriendListResponse contactsVerEntity) {
        ContentValues values = null;
        if (contactsVerEntity != null) {
            values = new ContentValues();
            values.put("version", contactsVerEntity.getVersion());
            values.put("status", contactsVerEntity.getStatus());
        }
        return values;
    }

    public FriendListResponse readEntity(Cursor cursor) {
        FriendListResponse entity = null;
        if (cursor != null && !cursor.isClosed()) {
            entity = new FriendListResponse();
            entity.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        }
        return entity;
    }


    public Dao<FriendListResponse> getOperator() {
        if (operator == null) {
            operator = new Dao<FriendListResponse>(this);
        }
        return operator;
    }

    /**
     * Returns the version from the first status-2 row. It returns 0 when there is no current user
     * or no such row.
     */
    public int getVersion() {

        int version=0;
        if (IMManager.getInstance().getCurrentUser() != null) {
            // The status is passed as the string "2" together with the column name.
            List<FriendListResponse> queryResult = getOperator().query("status", "2");

            if (queryResult == null || queryResult.size() <= 0) {
                return version;
            } else {
                FriendListResponse temp = queryResult.get(0);
                version = temp.getVersion();
                return version;
            }
        }

        return version;
    }


    /**
     * Writes only when needed. With no status-2 row, a new one is inserted. With a stored version
     * of 5, setVersion(5) writes nothing, while setVersion(6) replaces the row keyed on status 2.
     */
    public void setVersion(int version) {
        if (IMManager.getInstance().getCurrentUser() != null) {

            List<FriendListResponse> queryResult = getOperator().query("status", "2");

            if (queryResult == null || queryResult.size() <= 0) {
                FriendListResponse temp = new FriendListResponse();
                temp.setStatus(2);
                temp.setVersion(version);
                getOperator().insert(temp);
            } else {
                FriendListResponse temp = queryResult.get(0);
                if (temp.getVersion() != version) {
                    temp.setVersion(version);
                    getOperator().replace("status", "2", temp);
                }
            }
        }
    }
}
