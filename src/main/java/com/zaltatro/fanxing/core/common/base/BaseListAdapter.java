/*
 * Generic list-adapter base that only forwards its constructors to DataListAdapter.
 */
package com.zaltatro.fanxing.core.common.base;

import com.zaltatro.shortvideo.common.base.DataListAdapter;

import java.util.List;

/**
 * ListAdapter基类
 */
public abstract class BaseListAdapter<T> extends DataListAdapter<T> {

    public BaseListAdapter() {

    }

    public BaseListAdapter(List<T> data) {
        super(data);
    }

}
