/*
 * Declares the PK detail screen's view and presenter interfaces; the view adds calls to bind the
 * PK, move pager and tabs, fade the header, and unregister events.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;

public class PkDetailContract {
    interface PkDetailView extends ViewListener {

        void unregisterEvents();

        void setOverlayAlpha(float alpha);

        void setCurrentPage(int position);

        void bindActivity();

        void setTabPosition(int offset);

        void onPageShown();
    }
    interface PkDetailPresenter extends Presenter{}
}
