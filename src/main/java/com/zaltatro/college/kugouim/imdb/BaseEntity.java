/*
 * Holds the row _id shared by all entities; 0 until set.
 */
package com.zaltatro.college.kugouim.imdb;

public class BaseEntity {

    private long id = 0L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
