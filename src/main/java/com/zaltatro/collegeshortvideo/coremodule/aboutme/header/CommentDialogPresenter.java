/*
 * Lazily creates one CommentDialog for the activity and opens it in reply mode for a
 * LikeMeUserEntity, with no player cache. onDestroy dismisses it after the base cleanup.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.header;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

public class CommentDialogPresenter extends BasePresenter {
    private CommentDialog dialog;

    public CommentDialogPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        if (dialog != null) {
            dialog = new CommentDialog(getActivity());
        }
    }

    public void showCommentDialog(LikeMeUserEntity entity) {
        if (dialog == null) {
            dialog = new CommentDialog(getActivity());
        }
        // The dialog is reused. A call made while it is showing is ignored, so the first entity
        // stays in place.
        if (!dialog.isShowing()) {
            dialog.showForReply(null, entity);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
