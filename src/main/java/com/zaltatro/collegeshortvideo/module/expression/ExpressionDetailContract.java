/*
 * Pairs the expression detail view with its presenter: the view accepts the presenter, receives
 * its root view, displays a delivered expression and tears down on onDestroy.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;

public interface ExpressionDetailContract {
    interface DetailViewContract extends ViewListener {
        void setPresenter(DetailPresenter presenter);
        void showExpression(ExpressionEntity expressionEntity);
        void onDestroy();
    }
    interface DetailPresenter extends Presenter {

    }
}
