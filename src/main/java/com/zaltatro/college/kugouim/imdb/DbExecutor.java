/*
 * Runs SQL against the database of the currently logged-in user, fetched from DatabaseManager. Dao
 * passes table names, column arrays and values here; query and update turn the column arrays into
 * a parameterised WHERE clause through buildSelection, with the values bound as arguments.
 * Existence checks for tables, columns and indexes read sqlite_master. It also wraps a runnable in
 * a transaction on the writable database and queues tasks on a single background thread.
 */
package com.zaltatro.college.kugouim.imdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class DbExecutor {

    public static long insert( String tablename , ContentValues value ){
    	// Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails.
    	return DatabaseManager.getInstance().getHelper().getWritableDatabase().insert(tablename,null,value );
    }

    public static long update( String tablename , String[] columnNames, String[] values, ContentValues contentValues ){
    	long object = 0;
    	// Gives 0 when the table name or values are missing, or when the arrays cannot be paired.
    	if(!TextUtils.isEmpty(tablename) && contentValues != null){
    		String selection = null;
        	if(columnNames != null && columnNames.length == values.length ){
        		
            	// Values are bound in column order; e.g. columns {"a","b"} give "a = ? and b = ?
            	// ".
            	selection = buildSelection(columnNames , "=") ;
               	// Returns how many rows changed.
               	object = DatabaseManager.getInstance().getHelper().getWritableDatabase()
                       .update( tablename , contentValues , selection  , values );
                
    		}else{
    			LogUtil.logIm("update columnNames OR value  is null");
    		}
    	}
    	return object;
    }

    public static boolean tableExists(SQLiteDatabase db , final String tableName){
    	boolean tableExist=false;
    	Cursor cursor = null;
    	try{
    		// Lists every table name and compares each exactly; any exception leaves the result
    		// false, and the finally block closes the cursor either way.
    		cursor = db.rawQuery("select name from sqlite_master where type='table' ", null);
   		    while(cursor!=null && cursor.moveToNext()){
   		    	String string = cursor.getString(0);
   		    	if(!TextUtils.isEmpty(string) && string.equals(tableName)){
   		    		tableExist = true;
   		    	}
   		    }
       	} catch(Exception e){
       		if( DebugLog.debug )e.printStackTrace();
       	}finally{
       		if (cursor != null) {
       			cursor.close();
           	}
       	}
       	return tableExist;
    }


    public static Cursor query( String tablename , String[] columnNames, String[] values, String limit, String whereOperation, String orderBy){
        Cursor cursor       = null;
        if(!TextUtils.isEmpty(tablename)){
        	SQLiteDatabase sqLiteDatabase = null;
        	// The helper checked is the one used: the user may sign out on the main thread meanwhile.
        	ImDbHelper helper = DatabaseManager.getInstance().getHelper();
        	if(helper ==  null)
        		return null;
        	sqLiteDatabase = helper.getReadableDatabase();
            if( sqLiteDatabase == null ){
            	return null;
            }else if( !tableExists( sqLiteDatabase , tablename)){
        		return null;
            }
            String selection    = null;
            // A filter applies only when both arrays are given with equal lengths; otherwise the
            // query reads the table unfiltered.
            if(columnNames != null  && values != null && columnNames.length == values.length  ){
                selection    = buildSelection( columnNames , whereOperation);
                // The selection is null only for an empty column array, which falls back to newest
                // first.
                if(!TextUtils.isEmpty(selection)){
                	// Here a null limit reads every matching row.
                	cursor = sqLiteDatabase.query( tablename, null , selection, values, null, null,orderBy, limit );
                }else{
                	cursor = sqLiteDatabase.query(tablename,null,null,null,null,null,"_id DESC ", limit);
                }
            }else{
            	// Without a filter, a missing limit becomes 10 and a missing order becomes _id
            	// DESC; e.g. orderBy "name" with no limit returns the first 10 rows by name.
            	if(!TextUtils.isEmpty(limit) &&  !TextUtils.isEmpty(orderBy)){
            		cursor = sqLiteDatabase.query(tablename,null,null,null,null,null,orderBy, limit);
            	}else if(!TextUtils.isEmpty(limit)){
            		cursor = sqLiteDatabase.query(tablename,null,null,null,null,null,"_id DESC ", limit);
            	}else if(!TextUtils.isEmpty(orderBy)){
            		cursor = sqLiteDatabase.query(tablename,null,null,null,null,null,orderBy, "10");
            	}else{
            		cursor = sqLiteDatabase.query(tablename,null,null,null,null,null,"_id DESC ", "10");
            	}
            }
        }
        return cursor;
    }

    /**
     * Joins one term per column with "and", all using whereOperation; e.g. {"uid","type"} with "="
     * give "uid = ? and type = ? ". A null or empty array gives null.
     */
    public static String buildSelection( String[] columnNames , String whereOperation){
        String selection    = null;

        if(columnNames != null && columnNames.length > 0){
            for (int i=0; i < columnNames.length; i++) {
                if(selection == null ){
                    selection = columnNames[0] + " "  +whereOperation +" ? ";
                }else{
                    selection += "and " + columnNames[i] + " " + whereOperation + " ? " ;
                }
            }
        }
        return selection;
    }
    
    
	/**
	 * Matches any sqlite_master entry with this name, table or not, and any exception gives false.
	 */
	public static boolean tableExists(String tableName){  
        boolean isDataCommand = false;  
        if(tableName ==null){
        	return false;
        }
        try {
        	SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
            String sql = "select * from sqlite_master where name=?";
            Cursor cursor = db.rawQuery(sql, new String[] { tableName });
            if(cursor.getCount() != 0)  
            {  
                isDataCommand = true;  
            }  
            cursor.close();
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return isDataCommand;  
    }
	

	/**
	 * True when the table's stored CREATE statement contains the column name anywhere, since the
	 * LIKE pattern wraps it in %; empty arguments or errors give false.
	 */
	public static boolean columnExists(String tableName, String columnName) {
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnName)) {
			return false;
		}

		boolean res = false;
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName, "%" + columnName + "%" });

			if (cursor != null && cursor.moveToFirst()) {
				res = true;
			} else {
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return res;
	}
	
	  /**
     * 数据库操作事务
     */
    public static boolean runInTransaction(Runnable r) {
        if (null != r) {
        	ImDbHelper imdHelper =  DatabaseManager.getInstance().getHelper();
        	// No logged-in user gives false, and the runnable is not run.
        	if( imdHelper == null){
        		return false;
        	}
            SQLiteDatabase db = imdHelper.getWritableDatabase();
            boolean result = false;

            try {
                db.beginTransaction();
                r.run();
                // Reached only if run() returns normally; if it throws, endTransaction rolls back
                // and the exception reaches the caller.
                db.setTransactionSuccessful();
                result = true;

            } finally {
                db.endTransaction();
            }

            return result;
        } else {
            return false;
        }
    }
    
    
    /**
     * 增加列
     */
    public static void addColumn(String tableName ,String columnsName){
    	if(!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(columnsName)){
    		try{
    			SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getReadableDatabase();
                // The new column is always INTEGER; an error, such as a column that already
                // exists, is printed and ignored.
                String sql = "ALTER TABLE "+tableName +" ADD COLUMN " +columnsName +" INTEGER ";
                db.execSQL(sql);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }

    private static final java.util.concurrent.ExecutorService worker =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Queues the work on the database thread (one thread, so tasks run in order); true when
     * queued.
     */
    public static boolean execute(Runnable r) {
        if (r == null) {
            return false;
        }
        try {
            worker.execute(r);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String indexName(String tableName, String columnName) {
        // E.g. table "user" and column "name" give "idx_user_name"; hasIndex and createIndex share
        // this, so they agree on the name.
        return "idx_" + tableName + "_" + columnName;
    }

    public static boolean hasIndex(String tableName, String columnName) {
        ImDbHelper helper = DatabaseManager.getInstance().getHelper();
        if (helper == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnName)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(
                    "select name from sqlite_master where type='index' and name=?",
                    new String[]{indexName(tableName, columnName)});
            // True when an index with exactly that name exists; a missing helper, an empty
            // argument or an error gives false.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean createIndex(String tableName, String columnName) {
        ImDbHelper helper = DatabaseManager.getInstance().getHelper();
        if (helper == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnName)) {
            return false;
        }
        try {
            // IF NOT EXISTS lets repeat calls succeed without change; SQL errors are printed and
            // give false.
            helper.getWritableDatabase().execSQL("CREATE INDEX IF NOT EXISTS "
                    + indexName(tableName, columnName) + " ON " + tableName + "(" + columnName + ")");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
