package com.zaltatro.college.kugouim.imdb;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A table of the IM database as its Dao sees it: name, columns (after the implicit _id) and the
 * mapping of an entity to a row and back.
 */
public interface EntityTable {

    String getTableName();

    ContentValues toContentValues(BaseEntity entity);

    BaseEntity fromCursor(Cursor cursor);

    /**
     * Appends ",name TYPE" for each column, as Dao.addIntColumn and Dao.addTextColumn do.
     */
    void defineColumns(StringBuilder sql);
}
