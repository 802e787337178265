/*
 * Process-wide holder, reached through getInstance, for the image selection shared between
 * screens: the images to preview, the start position, the selected images and two flags. reset
 * clears the preview inputs and flags but leaves selectedImages alone. Only clearSelected empties
 * that list, so selections survive from one preview to the next.
 */
package com.zaltatro.fanxing.core.modul.photo.preview.selection;

import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;

import java.util.ArrayList;
import java.util.List;

public class PreviewSelection {
    private static volatile PreviewSelection instance;

    private int selectedPosition = 0;
    private boolean rawButtonHidden = false;
    private boolean selectionLocked = false;

    private List<ImageEntry> selectedImages = new ArrayList<>(9);
    /**
     * Static rather than per instance, so every caller shares it regardless of which object sets
     * it.
     */
    private static List<ImageEntry> sharedImages;

    private PreviewSelection() {
    }

    public static PreviewSelection getInstance() {
        if (null == instance) {
            instance = new PreviewSelection();
        }
        return instance;
    }

    public void setSharedImages(List<ImageEntry> sharedImages) {
        PreviewSelection.sharedImages = sharedImages;
    }

    public List<ImageEntry> getSharedImages() {
        return sharedImages;
    }

    public void reset() {
        sharedImages = null;
        selectedPosition = 0;
        rawButtonHidden = false;
        selectionLocked = false;
    }

    public void clearSelected() {
        selectedImages.clear();
    }

    public boolean addSelected(ImageEntry entry) {
        // Returns false for an entry already present (by equals), so this method never adds a
        // duplicate.
        return selectedImages.contains(entry) ? false : selectedImages.add(entry);
    }

    public boolean removeSelected(ImageEntry entry) {
        return selectedImages.remove(entry);
    }

    public List<ImageEntry> getSelectedImages() {
        return selectedImages;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setRawButtonHidden(boolean rawButtonHidden) {
        this.rawButtonHidden = rawButtonHidden;
    }

    public boolean isRawButtonHidden() {
        return rawButtonHidden;
    }

    public boolean isSelectionLocked() {
        return selectionLocked;
    }
}
