/*
 * Controls the AR sticker panel of the recording screen. It owns a SenseArDataSource and a
 * SenseArViewImpl dialog built over it. showPanel starts a load when the data has never loaded or
 * last came back empty, then opens the dialog. The dialog's item clicks apply or clear a 2D
 * sticker on the record manager's effect wrapper. Closing the dialog by cancel or by dismiss
 * returns the recording controller to mode 0.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ItemAdapterView;
import com.zaltatro.fanxing.shortvideo.controller.ListController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.VideoFilterItem;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;

public class SenseArPanelController extends BaseController {
    /**
     * Shared by the panel view and the click handler, so the positions the view reports index into
     * the same list.
     */
    private ItemAdapterView senseArData = new SenseArDataSource();
    private ListController panelView;
    /**
     * Filled lazily by getEffectWrapper once the record manager exists.
     */
    private RecordEffectWrapper effectWrapper;


    public SenseArPanelController(final RecordController controller) {
        super(controller);
        // controller is final so the anonymous view's callbacks can read its callback state.
        this.panelView = new SenseArViewImpl(controller.getContext(), senseArData) {
            @Override
            public void onShow(DialogInterface dialog) {
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Switches back to mode 0 only when the recording controller is in another mode.
                if (controller.getCallback().getState() != 0) {
                    SenseArPanelController.this.getController().switchMode(0);
                }
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss repeats the cancel check, so either way of closing the dialog restores
                // mode 0.
                if (controller.getCallback().getState() != 0) {
                    SenseArPanelController.this.getController().switchMode(0);
                }
            }

            @Override
            public void onItemClick(View view, int groupId, int panelViewPosition) {
                FxLogger.debug("ISenseArView", "item :" + groupId + "-" + panelViewPosition + " is downloaded.use it immediately.");
                // Group 0 position 0 is the empty leading slot; choosing it removes the sticker by
                // passing nulls.
                if (groupId == 0 && panelViewPosition == 0) {
                    // 清除贴纸
                    getEffectWrapper().setSticker2DFilter(null, null);
                } else {
                    // 使用Ar素材
                    VideoFilterItem effectPath = senseArData.getItem(groupId, panelViewPosition);
                    // Applies the sticker from the item's effect.json path and its folder; getItem
                    // shifts the position by one for the empty slot.
                    getEffectWrapper().setSticker2DFilter(effectPath.getArPath(), effectPath.getFolderPath());
                    FxLogger.debug("ISenseArView", "item :" + groupId + "-" + panelViewPosition + " [download started]");
                }
            }

            @Override
            public void onItemLongClick(View view, int groupId, int panelViewPosition) {
            }
        };
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void attachView(View rootView) {
    }

    private RecordEffectWrapper getEffectWrapper() {
        // Looked up on first use; while the record manager is null, the field stays null and the
        // lookup is tried again on the next call.
        if (effectWrapper == null) {
            SvRecordManager recordManager = getController().getRecordManager();
            if (recordManager != null) {
                effectWrapper = recordManager.getRecordEffectWrapper();
            }
        }
        return effectWrapper;
    }

    public void showPanel() {
        // Loads only when the data was never loaded (0) or last found nothing (2); a load in
        // progress (1) and loaded items (3) are left as they are.
        if (senseArData.getLoadState() == 0 ||
                senseArData.getLoadState() == 2) {
            // 检查数据更新、加载数据
            senseArData.load(new DataLoadListener() {

                @Override
                public void onDataReady() {
                    // Both outcomes forward the state the data source has just set, so the panel
                    // can draw its ready or unavailable view.
                    panelView.showLoadState(senseArData.getLoadState());
                }

                @Override
                public void onDataUnavailable() {
                    panelView.showLoadState(senseArData.getLoadState());
                }
            });
        }
        // The dialog shows immediately, even when the load above is still running on the io
        // scheduler.
        if (panelView != null) {
            panelView.showDialog();
        }
    }

    public void hidePanel() {
        if (panelView != null) {
            // Closes the panel dialog through the view's cancel call.
            panelView.cancelDialog();
        }
    }

    @Override
    public int getState() {
        // The prop (sticker) panel is mode 4.
        return 4;
    }

    public void setSelectedIndex(int index) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onRelease() {

    }
}
