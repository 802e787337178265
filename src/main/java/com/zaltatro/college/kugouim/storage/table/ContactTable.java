/*
 * Stores chat contact rows in t_contacts, one per contact user, matched on the userid column.
 * Writes go through insert, which first saves the contact's IMSimpleUser through UserTable and
 * then inserts or updates the contact row. A newly added contact also opens its MessageTable, so
 * that conversation's table gets set up. Reads rebuild the user by looking it up in UserTable.
 * save and saveAsync queue insert on DbExecutor, while insertAll queues a pass over the users
 * ahead of a pass over the contacts.
 */
package com.zaltatro.college.kugouim.storage.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.entities.ContactEntity;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.imdb.BaseEntity;
import com.zaltatro.college.kugouim.imdb.Dao;
import com.zaltatro.college.kugouim.imdb.DbExecutor;
import com.zaltatro.college.kugouim.imdb.EntityTable;
import com.zaltatro.college.kugouim.util.LogUtil;

import java.util.List;

public class ContactTable implements EntityTable {
    /**
     * Created lazily by getOperator and reused by this table instance.
     */
    Dao<ContactEntity> operator;

    @Override
    public String getTableName() {
        return "t_contacts";
    }

    @Override
    public ContentValues toContentValues(BaseEntity entity) {
        return toContentValues((ContactEntity) entity);
    }

    @Override
    public BaseEntity fromCursor(Cursor cursor) {
        return readEntity(cursor);
    }

    @Override
    public void defineColumns(StringBuilder sql) {
        Dao.addIntColumn(sql, "ContactType");
        Dao.addTextColumn(sql, "lastMsg");
        // The last message time is kept as text and parsed back with Long.parseLong in readEntity.
        Dao.addTextColumn(sql, "newMsgTime");
        Dao.addIntColumn(sql, "newMsgNum");
        // Holds only the contact user's id; the user's other fields live in t_imuser.
        Dao.addTextColumn(sql, "userid");
    }

    public ContentValues toContentValues(ContactEntity imcontact) {
        ContentValues values = null;
        if (imcontact != null) {
            values = new ContentValues();
            values.put("ContactType", imcontact.getContactType());
            values.put("lastMsg", imcontact.getLastMsg());
            values.put("newMsgTime", imcontact.getLastMsgTime());
            values.put("newMsgNum", imcontact.getNewMsgNum());
            // Without a contact user the userid column is left out, so the row has no link to any
            // user.
            if(imcontact.getContact() != null) {
                values.put("userid", imcontact.getContact().getUserId());
            }
        }
        return values;
    }

    public ContactEntity readEntity(Cursor cursor) {
        ContactEntity entity = null;
        if (cursor != null && !cursor.isClosed()) {
            entity = new ContactEntity();
            entity.setContactType(cursor.getInt(cursor.getColumnIndex("ContactType")));
            entity.setLastMsg(cursor.getString(cursor.getColumnIndex("lastMsg")));
            // newMsgTime comes back as a string and is parsed into a long for the last message
            // time.
            entity.setLastMsgTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("newMsgTime"))));
            entity.setNewMsgNum(cursor.getInt(cursor.getColumnIndex("newMsgNum")));
            String userid = cursor.getString(cursor.getColumnIndex("userid"));
            // The user is fetched from t_imuser through a fresh UserTable. The first matching row
            // is used, and when none match the contact is left without a user.
            if(!TextUtils.isEmpty(userid)) {
                UserTable userTable = new UserTable();
                Dao userOp = userTable.getOperator();
                List<IMSimpleUser> users = userOp.query("userid", userid);
                if(users != null && users.size() > 0) {
                    IMSimpleUser user = users.get(0);
                    entity.setContact(user);
                }
            }
        }
        return entity;
    }

    public Dao<ContactEntity> getOperator() {
        if (operator == null) {
            operator = new Dao<ContactEntity>(this);
        }
        return operator;
    }



    /**
     * Hands save to DbExecutor, and save then queues insert, so the write happens two tasks later
     * and with no callback. The return value is whatever DbExecutor.execute reports for queueing,
     * not the result of the write.
     */
    public synchronized boolean saveAsync(final ContactEntity imcontact) {

        return DbExecutor.execute(new Runnable() {

            @Override
            public void run() {

                save(imcontact, null);
            }
        });
    }

    /**
     * 异步插入或更新联系人
     *
     * @param imcontact
     * @param callBack
     * @return
     */
    public synchronized boolean save(final ContactEntity imcontact, Callback callBack) {

        // The synchronized lock is held only while queueing. insert runs later on the executor and
        // takes the lock itself.
        return DbExecutor.execute(new Runnable() {

            @Override
            public void run() {

                insert(imcontact, null, callBack);
            }
        });
    }

    /**
     * Upserts one contact. The user row is written first, through the given user Dao or through a
     * new UserTable Dao when it is null. The contact row is then matched on userid: with no match
     * it is inserted and the user's MessageTable is opened, and with a match it is updated.
     * Returns the insert or update result, or -1 when there is no contact user. callBack runs only
     * when the result is not -1.
     */
    public synchronized long insert(ContactEntity imcontact, Dao<IMSimpleUser> userOperator, Callback callBack) {
        LogUtil.logIm("insert start");
        if (imcontact.getContact() != null) {
            if (userOperator == null) {
                UserTable userTable = new UserTable();
                userOperator = userTable.getOperator();
                userOperator.insert(imcontact.getContact());
            } else {
                userOperator.insert(imcontact.getContact());
            }
        }

        long result;
        // The lookup dereferences imcontact.getContact(), so a contact without a user is not
        // stored and counts as failure.
        if (imcontact.getContact() == null) {
            return -1;
        }
        List<ContactEntity> results = getOperator().query("userid", imcontact.getContact().getUserId() + "");
        if (results == null || results.size() <= 0) {
            result = getOperator().insert(imcontact);
            MessageTable table = new MessageTable(imcontact.getContact());
            // Calling getOperator creates and seeds the new contact's conversation table. The
            // returned Dao is not needed here.
            table.getOperator();
        } else {
            result = getOperator().update("userid", imcontact.getContact().getUserId() + "", imcontact);
        }


        if (result != -1) {

            LogUtil.logIm("insert end");
            if (callBack != null) {
                LogUtil.logIm("insert callback");
                callBack.onDone();
            } else {
                LogUtil.logIm("insert callback null");
            }
        }
        return result;

    }

    /**
     * Queues two tasks on DbExecutor. The first writes every contact user. The second upserts
     * every contact row on userid and uses replace for rows that are already present. The users
     * task is queued first.
     */
    public synchronized boolean insertAll(final List<ContactEntity> contactEntities) {

        if (contactEntities != null && contactEntities.size() > 0) {
            final Dao userOperator = new UserTable().getOperator();

            DbExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    for (ContactEntity contact : contactEntities) {

                        if (contact.getContact() != null) {
                            userOperator.insert(contact.getContact());
                        }
                    }
                }
            });

            DbExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    for (ContactEntity contactEntity : contactEntities) {

                        // Entries without a contact user are skipped, because its user id is the
                        // row key.
                        if (contactEntity.getContact() == null) {
                            continue;
                        }
                        List<ContactEntity> results = getOperator().query("userid", contactEntity.getContact().getUserId() + "");
                        if (results == null || results.size() <= 0) {
                            getOperator().insert(contactEntity);
                            new MessageTable(contactEntity.getContact()).getOperator();
                        } else {
                            getOperator().replace("userid", contactEntity.getContact().getUserId() + "", contactEntity);
                        }
                    }
                }
            });
        }
        return false;
    }


    /**
     * Called from insert after a contact write that did not return -1. It runs on whichever thread
     * called insert, which is the executor thread when insert is reached through save.
     */
    public interface Callback {
        void onDone();
    }


}
