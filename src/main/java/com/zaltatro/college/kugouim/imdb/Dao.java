/*
 * Gives typed access to one table whose shape and entity mapping come from a TableOperator. The
 * constructor assembles a CREATE TABLE statement from an _id primary key plus the operator's
 * columns. Writes turn entities into ContentValues through the operator and pass them to
 * DbExecutor, and reads turn each cursor row back into an entity. Most query overloads end in the
 * five-argument query, which defaults to at most 10 rows ordered by _id descending, so newest
 * first. The save, insert, update, replace and query methods are synchronized on the Dao instance.
 */
package com.zaltatro.college.kugouim.imdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Dao<TableEntity extends BaseEntity> {

    private String createTableHead = null;

    private String tableEnd = ");";

    private StringBuilder builder;

    /**
     * Records that tableEnd was appended, so repeated getCreateSql calls return the same statement
     * instead of adding another closing.
     */
    private boolean closed = false;

    TableOperator<TableEntity> operator;

    /**
     * Stays null when the Dao is built straight from a TableOperator.
     */
    private EntityTable table;

    /**
     * A Dao over an EntityTable: the table's own mapping and columns serve as the operator.
     */
    public Dao(final EntityTable table) {
        // The adapter only captures the table and forwards each call to it, so it works even
        // though the table field is assigned after this() returns.
        this(new TableOperator<TableEntity>() {
            @Override
            public String getTableName() {
                return table.getTableName();
            }

            @Override
            public void appendColumns(StringBuilder builder) {
                table.defineColumns(builder);
            }

            @Override
            public ContentValues toContentValues(TableEntity entity) {
                return table.toContentValues(entity);
            }

            @SuppressWarnings("unchecked")
            @Override
            public TableEntity readEntity(Cursor cursor) {
                // The cast is unchecked under erasure, so an entity of the wrong type fails later,
                // where it is used, rather than here.
                return (TableEntity) table.fromCursor(cursor);
            }
        });
        this.table = table;
    }

    public EntityTable getTable() {
        return table;
    }

    public Dao( TableOperator<TableEntity> operator) {
        // Must be set first: getTableName on the next line reads it.
        this.operator = operator;
        // The leading _id column lets every appended column start with a comma; e.g. table user
        // with ",name TEXT" appended ends as CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY
        // KEY,name TEXT);
        createTableHead =  "CREATE TABLE IF NOT EXISTS " + getTableName() + " (_id INTEGER PRIMARY KEY";
        operator.appendColumns(getBuilder());
    }

    public String getTableName() {
        return operator != null ?operator.getTableName(): "null";
    }

    private StringBuilder getBuilder() {
        // Seeded from createTableHead, so it must not run before that field is set.
        if (builder == null) {
            builder = new StringBuilder(createTableHead);
        }
        return builder;
    }

    public static StringBuilder appendInteger(StringBuilder StringBuilder, String columnName) {

        // Always prefixes a comma, relying on the builder already holding the _id column.
        StringBuilder.append(",").append(columnName).append(" INTEGER");
        return StringBuilder;
    }

    public static StringBuilder appendText(StringBuilder StringBuilder, String columnName) {

        StringBuilder.append(",").append(columnName).append(" TEXT");
        return StringBuilder;
    }


    public static StringBuilder addIntColumn(StringBuilder sql, String columnName) {
        return appendInteger(sql, columnName);
    }

    public static StringBuilder addTextColumn(StringBuilder sql, String columnName) {
        return appendText(sql, columnName);
    }

    public String getCreateSql( ) {
        String createSql = null;

        StringBuilder builder = getBuilder();
        if ( builder.length() > 0) {

            if (!closed) {
                builder.append(tableEnd);
                closed = true;
            }
            createSql = builder.toString();
        }
        return createSql;
    }


    /**
     * Save Uer Entity;
     */
    public synchronized long saveBy(String columns ,String values,  TableEntity userEntity){
    	// An empty column or value, or a null entity, gives 0 without touching the database.
    	if(!TextUtils.isEmpty(columns) && !TextUtils.isEmpty(values) && userEntity != null ){
    		return save(new String[]{columns}, new String[]{values}, userEntity);
    	}
    	return 0;
    }
    
    public synchronized long save(String[] columns ,String[] values,  TableEntity userEntity){
    	long id = 0;
    	// Uses equality and the default limit of 10, so this only checks whether any row matches.
    	List<TableEntity> entitys = query(columns, values);
    	if(entitys != null && entitys.size() >0 ){
    		// Updates every matching row and reports the id of the first result, the newest match,
    		// since results come ordered by _id descending.
    		update(columns, values, userEntity);
    		id = entitys.get(0).getId();
    	}else{
    		// Row id from SQLiteDatabase.insert, which is -1 on failure.
    		id = insert(userEntity);
    	}
    	return id;
    }
    
    /**
     *  Insert UserEntity
     */
    public synchronized long insert(TableEntity userEntity){
        ContentValues contentValues = operator.toContentValues(userEntity);
        return DbExecutor.insert( getTableName() , contentValues);
    }

	/**
     *  Update User Entity;
     */
    public synchronized long updateById(String id, TableEntity userEntity) {
    	if( id != null && userEntity != null ){
    		return updateBy( "_id", id, userEntity);
    	}
    	return 0;
    }
    
    
    public synchronized long updateBy(String columns ,String values,  TableEntity tableEntity){
    	if(!TextUtils.isEmpty(columns) && !TextUtils.isEmpty(values) && tableEntity != null){
    		return update(new String[]{columns}, new String[]{values}, tableEntity);
    	}
    	return 0;
    }
    
    public synchronized long update(String column, String value, TableEntity tableEntity) {
        // Routes through updateBy, so empty arguments or a null entity give 0.
        return updateBy(column, value, tableEntity);
    }

    public synchronized long update(String[] columns ,String[] values,  TableEntity userEntity){
    	// Returns the number of rows changed; columns and values pair up by index.
    	return DbExecutor.update( getTableName(), columns, values, operator.toContentValues(userEntity));
    }

    /**
     *  Query UserEntity;
     */
    public synchronized List<TableEntity> queryLatest() {

        // No filter, so DbExecutor orders by _id DESC with this limit of 10.
        return query( null ,null, "10");
    }
    
    public synchronized List<TableEntity> queryLimit(int  limit) {

        return queryRange( 0 , limit );
    }
    
    public synchronized List<TableEntity> queryRange( int  start , int size) {

        // SQLite reads "start,size" as offset then count; e.g. start 20 and size 10 give "20,10",
        // rows 21 to 30 in newest-first order.
        return query(null,null,start + "," +size);
    }
    
    public synchronized List<TableEntity> queryBy( String colStr, String valuesStr ){
    	if(TextUtils.isEmpty(colStr) || TextUtils.isEmpty(valuesStr)){
    		// An empty column or value drops the filter rather than matching empty text.
    		return  queryLatest(); 
    	}else{
    		return  query(new String[]{colStr}, new String[]{valuesStr}, "10", "="); 
    	}
    }
    
    /**
     * The rows (at most 10, newest first) whose column equals the value.
     */
    public synchronized List<TableEntity> query(String columnName, String value) {
        return query(new String[]{columnName}, new String[]{value});
    }

    public synchronized List<TableEntity> query(int limit) {
        return queryLimit(limit);
    }

    /**
     * Every row whose column equals the value, newest first.
     */
    public synchronized List<TableEntity> queryByField(String columnName, String value) {
        // With a filter and a null limit, DbExecutor sets no LIMIT, unlike the two-argument
        // overload.
        return query(new String[]{columnName}, new String[]{value}, null);
    }

    /**
     * Deletes the rows whose column equals the value and inserts the entity in their place.
     */
    public synchronized long replace(String columnName, String value, TableEntity entity) {
        // Returns -1 when no user is logged in or the entity is null.
        ImDbHelper helper = DatabaseManager.getInstance().getHelper();
        if (helper == null || entity == null) {
            return -1;
        }
        helper.getWritableDatabase().delete(getTableName(), columnName + " = ?", new String[]{value});
        return insert(entity);
    }

    public synchronized List<TableEntity> query(String[] columnNames, String[] values ){
    	 return query(columnNames,values , "10");
    }
    
    public synchronized List<TableEntity> query(String[] columnNames, String[] values,String limit ){
   	 	return query(columnNames, values , limit, "=");
    }
    
    
    public synchronized List<TableEntity> query(String[] columnNames, String[] values,String limit , String ope){
   	 	// ope sits between each column and its placeholder; e.g. ">" builds "col > ?".
   	 	return query(columnNames, values , limit, ope,"_id DESC ");
    }

    public synchronized List<TableEntity> query(String[] columnNames, String[] values,String limit , String  ope, String orderby ) {
        List<TableEntity> lists = null;
        // A null cursor comes from an empty table name, no logged-in user, no database or a
        // missing table, and the result is then null rather than an empty list.
        Cursor cursor = DbExecutor.query( getTableName() , columnNames, values, limit , ope,orderby);
        if (cursor != null && !cursor.isClosed() ) {
            lists = readAll(cursor);
        }
        return lists;
    }

  

   
    /**
     * Keeps cursor order and closes the cursor even when readEntity throws; an empty cursor gives
     * an empty list, a null or closed one gives null.
     */
    List<TableEntity> readAll(Cursor cursor) {
    	 List<TableEntity> lists = null;
    	 if( cursor != null && !cursor.isClosed()){
	         lists = new ArrayList<TableEntity>();
	         try {
	             while (cursor.moveToNext()) {
	                 TableEntity posterEntity = operator.readEntity(cursor);
	                 lists.add(posterEntity);
	             }
	         } finally {
	             cursor.close();
	         }
    	 }
        return lists;
    }

    public boolean isTableCreated() {
        return isTableExists();
    }

    public boolean isTableExists() {
        // False without an operator or table name; otherwise asks sqlite_master of the logged-in
        // user's database.
        if (operator != null && !TextUtils.isEmpty(operator.getTableName()))
            return  DbExecutor.tableExists(operator.getTableName());
        else
            return false;
    }

}
