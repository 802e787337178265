/*
 * A mutable wrapper around one int index, held in a public field.
 */
package com.zaltatro.fanxing.shortvideo.model;

public class IndexHolder {

    public int index = 0;

    public IndexHolder(int index) {
        this.index = index;
    }
}
