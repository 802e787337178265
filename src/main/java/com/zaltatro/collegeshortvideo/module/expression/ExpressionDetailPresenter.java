/*
 * Links the detail facade to its view. It binds itself to the view on construction and forwards
 * the root view on onViewEvent. When event 160 arrives it reads the expression_data parcelable and
 * hands it to showExpression. onDestroy2 passes teardown on to the view.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;

public class ExpressionDetailPresenter extends FacadePresenter implements ExpressionDetailContract.DetailPresenter {
    private final ExpressionDetailContract.DetailViewContract view;
    private ExpressionEntity expression;
    public ExpressionDetailPresenter(Facade host, ExpressionDetailContract.DetailViewContract view) {
        super(host);
        this.view = view;
        // Binding happens in the constructor, so the view holds its presenter before any view or
        // dispatch event arrives.
        bindPresenterToView();
    }

    private void bindPresenterToView() {
        view.setPresenter(this);
    }

    @Override
    public void onViewEvent(View view) {
        this.view.onViewEvent(view);
    }

    @Override
    public void dispatchEvent(int what, Bundle args) {
        switch (what) {
            // the expression to show has been delivered
            case 160:
                // args must be non-null for this event; it is read without a check.
                expression = (ExpressionEntity) args.getParcelable("expression_data");
                // An absent parcelable is ignored and leaves the current display unchanged.
                if (expression != null) {
                    view.showExpression(expression);
                }
                break;
        }
    }

    @Override
    public void onDestroy2() {
        view.onDestroy();
    }

}
