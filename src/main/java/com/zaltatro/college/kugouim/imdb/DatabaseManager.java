package com.zaltatro.college.kugouim.imdb;

import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;

import java.util.Hashtable;

public class DatabaseManager {
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile DatabaseManager instance;
	Hashtable<String, ImDbHelper> helpers;
	
	private DatabaseManager(){
	}
	
	public static DatabaseManager getInstance() {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each user gets a separate database file, e.g. user 42 opens "IMDB_42".
	 */
	public String dbName(long userid ){
		return "IMDB_"+userid;
	}
	
	/**
	 * Returns null when no user is logged in, so callers must check before opening a database. The
	 * user is read once: it may sign out on the main thread while a worker thread gets here.
	 */
	public ImDbHelper getHelper( ){
		IMSimpleUser user = IMManager.getInstance().getLoginUser();
		if(user != null ){
			return getHelper(user.getUserId());
		}
		return null;
	}
	
	public boolean execSql( String sql ){
		ImDbHelper helper = DatabaseManager.getInstance().getHelper();
		if( helper != null){
			SQLiteDatabase db = helper.getWritableDatabase();
			if( db != null ){
				db.execSQL(sql);
				return true;
			}
		}
		return false;
	}
	
	public synchronized ImDbHelper getHelper( long userid ){
		if(userid >0 && helpers ==null ){
			helpers = new Hashtable<String, ImDbHelper>();
		}
		String dbname = dbName(userid);
		// Helpers are cached by database name, so repeated calls for the same user reuse one
		// helper.
		if( !helpers.containsKey(dbname)){
			synchronized (helpers) {
				ImDbHelper db = new ImDbHelper( IMManager.getInstance().getContext(), dbname);
				helpers.put(dbname, db);
			}
		}
		return helpers.get(dbname);
	}
	
	/**
	 * Creates the table in the logged-in user's database when it is not there yet.
	 */
	public boolean registerTable(EntityTable table) {
		if (table == null) {
			return false;
		}
		return execSql(new Dao<BaseEntity>(table).getCreateSql());
	}

}
