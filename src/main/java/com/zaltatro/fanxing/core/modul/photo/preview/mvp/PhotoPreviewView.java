/*
 * Callbacks a photo preview screen implements so a presenter can push the image list, current
 * image, page text, selected count, original-image state and size warning.
 */
package com.zaltatro.fanxing.core.modul.photo.preview.mvp;

import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;

import java.util.List;

public interface PhotoPreviewView extends BaseView {
    void showImages(List<ImageEntry> images, int position);
    void showOriginalChecked(boolean checked);
    void showOriginalLabel(String originalLabel);
    void showPageText(String pageText);
    void showSelectedCount(int selectedCount);
    void showImage(ImageEntry imageEntry);
    void showImageTooLargeWarning();

}
