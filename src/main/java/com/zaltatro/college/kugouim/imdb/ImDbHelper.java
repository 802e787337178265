/*
 * Opens one SQLite database per name at schema version 1; DatabaseManager passes a per-user name.
 * When the file is first created, onCreate builds the user, contacts-version and contact tables
 * from the CREATE statement each table object provides; onUpgrade makes no changes.
 */
package com.zaltatro.college.kugouim.imdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.college.kugouim.storage.table.ContactTable;
import com.zaltatro.college.kugouim.storage.table.ContactsVersionTable;
import com.zaltatro.college.kugouim.storage.table.UserTable;

public class ImDbHelper extends SQLiteOpenHelper {

    public ImDbHelper( Context context, String name ) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        db.execSQL(new UserTable().getOperator().getCreateSql());
        db.execSQL(new ContactsVersionTable().getOperator().getCreateSql());
        db.execSQL(new ContactTable().getOperator().getCreateSql());
        
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {

    }
}
