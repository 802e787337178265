/*
 * Concrete view holder for expression rows that passes its view and delegate list to
 * DelegateViewHolder; ExpressionAdapter builds it with one ExpressionViewHolder delegate and looks
 * it up again to release it.
 */
package com.zaltatro.collegeshortvideo.module.expression.adapter;

import android.view.View;

import com.zaltatro.collegeshortvideo.common.adapter.AdapterDelegate;
import com.zaltatro.collegeshortvideo.common.adapter.DelegateViewHolder;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;

import java.util.List;

public class ExpressionViewHolder2 extends DelegateViewHolder<ExpressionEntity>{

    public ExpressionViewHolder2(View itemView, List<AdapterDelegate<ExpressionEntity>> viewHolderDelegates) {
        super(itemView, viewHolderDelegates);
    }
}
