/*
 * Abstract base for ExpressionEntity row delegates that adds nothing of its own and only passes
 * the fragment provider and row view to the AdapterDelegate constructor.
 */
package com.zaltatro.collegeshortvideo.module.expression.adapter;

import android.view.View;

import com.zaltatro.collegeshortvideo.common.adapter.AdapterDelegate;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.FragmentProvider;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;

public abstract class ExpressionDelegateBase extends AdapterDelegate<ExpressionEntity> {

    public ExpressionDelegateBase(FragmentProvider fragmentGet, View itemView) {
        super(fragmentGet, itemView);
    }
}
