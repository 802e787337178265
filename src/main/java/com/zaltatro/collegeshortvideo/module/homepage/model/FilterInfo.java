/*
 * Mutable public pair of a filter dialog range and its display label.
 */
package com.zaltatro.collegeshortvideo.module.homepage.model;

import com.zaltatro.collegeshortvideo.module.homepage.dialog.ActivityFilterDialog;

public class FilterInfo {
    public ActivityFilterDialog.Range range;
    public String label;
}
