/*
 * Declares two callback contracts for download items. DownloadActionCallback is a ViewListener
 * that receives item clicks, opus clicks with an OpusInfo, long presses and cancellation.
 * DownloadItemCallback is a Presenter that is told when an item is selected.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;

public interface DownloadCallbacks {

    interface DownloadActionCallback extends ViewListener {

        void onItemClicked(DownloadItem item);

        void onItemOpusClicked(DownloadItem item, OpusInfo info);

        void onItemLongPressed(DownloadItem item);

        void onCancelled();

    }

    interface DownloadItemCallback extends Presenter {

        void onItemSelected(DownloadItem item);

    }

}
