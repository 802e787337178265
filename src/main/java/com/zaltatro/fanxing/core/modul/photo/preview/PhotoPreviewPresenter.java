/*
 * Drives a photo preview screen. It loads the image list either from a Bundle in preview-only mode
 * or from the PreviewSelection singleton, then reacts to page changes, selection toggles and
 * original-image checks by updating entries and pushing results to PhotoPreviewView. showPage
 * stores the page index that toggleSelection and setOriginalChecked later act on, so it must run
 * before them. It can also fetch photo info through a request object that is created on first use.
 */
package com.zaltatro.fanxing.core.modul.photo.preview;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.PhotoInfoRequest;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.core.modul.photo.preview.mvp.BasePresenter;
import com.zaltatro.fanxing.core.modul.photo.preview.mvp.PhotoPreviewView;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.ImageSizeUtils;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.PreviewSelection;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.List;

public class PhotoPreviewPresenter extends BasePresenter<PhotoPreviewView, Object> {
    private List<ImageEntry> images;
    private int maxSelectedCount;
    /**
     * Index of the page shown last; it picks the entry that selection and original-image changes
     * apply to.
     */
    private int currentPosition = 0;

    public PhotoPreviewPresenter(PhotoPreviewView view) {
        this.view = view;
    }

    public void start(Bundle params) {
        // init view
        view.showLoading();
        // images is still null when start runs before loadImages, so this first page text is
        // "1/1".
        view.showPageText(pageIndicatorText(0));

        // load images
        loadImages(params);
    }

    public void setMaxSelectedCount(int maxSelectedCount) {
        this.maxSelectedCount = maxSelectedCount;
    }

    public void loadImages(Bundle params) {
        int position;
        // A null Bundle falls through to the shared-selection path.
        boolean isPreviewOnly = false;
        if (params != null) {
            isPreviewOnly = params.getBoolean("preview_only");
        }

        if (isPreviewOnly) { // load preview images
            images = params.getParcelableArrayList("preview_images");
            position = params.getInt("preview_position");
        } else { // load selection images
            images = PreviewSelection.getInstance().getSharedImages();
            position = PreviewSelection.getInstance().getSelectedPosition();
            // Images and position are read before reset, because reset nulls the shared list and
            // zeroes the position. The presenter keeps its own reference to the list, and the
            // selected list is not cleared.
            PreviewSelection.getInstance().reset();
        }

        view.showImages(images, position);
        updateSelectedCount();
    }

    public void showPage(int position) {
        // Stored even when no entry exists, so later actions look up the same index.
        currentPosition = position;
        ImageEntry entry = entryAt(position);
        if (entry != null) {
            // set text for original expanding
            if (entry.isOriginalSelected()) {
                view.showOriginalLabel(ImageSizeUtils.formatOriginalLabel(entry.getSize()));
            } else {
                view.showOriginalLabel(ImageSizeUtils.originalLabel());
            }

            view.showImage(entry);
            view.showOriginalChecked(entry.isOriginalSelected());
            view.showPageText(pageIndicatorText(position));
        }
    }

    public void toggleSelection(boolean selected) {
        ImageEntry entry = currentEntry();
        if (entry != null) {
            // The entry flag and the shared selected list are kept in step, and the count shown is
            // taken from the list.
            entry.isSelected = selected;
            if (selected) {
                if (!PreviewSelection.getInstance().getSelectedImages().contains(entry)) {
                    // add to selected list
                    PreviewSelection.getInstance().addSelected(entry);
                }
            } else {
                // remove from selected list
                PreviewSelection.getInstance().removeSelected(entry);
            }
            view.showImage(entry);
            updateSelectedCount();
        }
    }

    public void setOriginalChecked(boolean checked) {
        ImageEntry entry = currentEntry();
        if (entry != null) {
            // Only checking is size-limited; unchecking is always applied. Over the limit, the
            // entry and checkbox stay unchanged and a warning is shown instead.
            if (checked && !ImageSizeUtils.isWithinLimit(entry.getSize())) {
                view.showImageTooLargeWarning();
            } else {
                entry.setIsOriginalSelected(checked);
                view.showOriginalChecked(checked);
                if (checked) {
                    view.showOriginalLabel(ImageSizeUtils.formatOriginalLabel(entry.getSize()));
                } else {
                    view.showOriginalLabel(ImageSizeUtils.originalLabel());
                }
            }
        }
    }

    public void updateSelectedCount() {
        int count = PreviewSelection.getInstance().getSelectedImages().size();
        view.showSelectedCount(count);
    }

    private ImageEntry currentEntry() {
        return entryAt(currentPosition);
    }

    private ImageEntry entryAt(int position) {
        // Only null or empty lists are guarded, so any other position must lie within 0..size-1.
        return images != null && images.size() > 0 ? images.get(position) : null;
    }

    private String pageIndicatorText(int position) {
        if (images == null) {
            return "1/1";
        } else {
            // Shows a one-based page: position 2 of 5 images gives "3/5".
            return (position + 1) + "/" + images.size();
        }
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
    }


    private PhotoInfoRequest commentRequest;

    public void loadComments(int photoId, HttpProtocol.ResponseCallback callback) {
        // In debug builds an id of 0 throws. Otherwise the id is sent as a decimal string.
        if(DebugLog.debug && photoId == 0)
            throw new IllegalArgumentException("Photo id must be > 0");
        // Created once and reused for later loads.
        if (commentRequest == null) {
            commentRequest = new PhotoInfoRequest();
        }
        commentRequest.loadPhotoInfo(Integer.toString(photoId), callback);
    }
}
