/*
 * Declares the two sides of the draft screen. The presenter is what the view calls to load, edit,
 * delete or clear drafts. The view is what the presenter calls back to show drafts, progress, the
 * empty state or a broken-draft prompt.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.frame.Presenter;

import java.util.List;

public interface DraftContract {

    interface DraftPresenter extends Presenter {
        void loadDrafts();

        void editDraft(Context context, VideoDraft draft);

        void deleteDraft(VideoDraft draft);

        void clearAll();
    }

    interface DraftView {

        void showDrafts(List<VideoDraft> drafts);

        void onDraftDeleted(VideoDraft draft);

        void showEmpty();

        void showLoading(String msg);

        void hideLoading();

        void showBrokenDraftDialog(VideoDraft draft);
    }
}
