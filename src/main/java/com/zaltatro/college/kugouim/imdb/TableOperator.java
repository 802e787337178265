/*
 * Maps one entity type to its table: name, columns appended after _id, write values and cursor-row
 * reading.
 */
package com.zaltatro.college.kugouim.imdb;

import android.content.ContentValues;
import android.database.Cursor;

public interface TableOperator<TableEntity extends BaseEntity>{

    public String getTableName();

    public void appendColumns(StringBuilder builder);

    public ContentValues toContentValues( TableEntity posterEntity );

    public TableEntity readEntity(Cursor cursor);
}
