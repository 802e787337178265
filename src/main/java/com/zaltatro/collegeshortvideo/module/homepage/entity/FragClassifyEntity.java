/*
 * Mutable holder pairing a category id with a fragment class and that fragment's arguments, read
 * and written through plain getters and setters.
 */
package com.zaltatro.collegeshortvideo.module.homepage.entity;

import android.os.Bundle;

/**
 * 分类实体类：一个分类页的id、对应的Fragment类和它的参数
 */
public class FragClassifyEntity {

    /**
     * 分类ID
     */
    protected int id;

    /**
     * 分类对应的Fragment类，没有对应页面时为null
     */
    protected Class<?> fragClass;

    /**
     * Fragment的参数；调用方会直接往里放值，所以不为null
     */
    protected Bundle bundle = new Bundle();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Class<?> getFragClass() {
        return fragClass;
    }

    public void setFragClass(Class<?> fragClass) {
        this.fragClass = fragClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The field comment expects a non-null bundle, because callers put values into the one that
     * getBundle returns; keep that rule when calling this.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
