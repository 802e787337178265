/*
 * Serves effect names and icon resources from two array resources. It also provides a fixed table
 * that maps a display slot to a catalog index.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.content.res.TypedArray;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.EffectCatalog;

import java.util.Arrays;
import java.util.List;

public class EffectResources implements EffectCatalog {
    private List<String> names;
    private int[] iconResIds;
    /**
     * getOrder(0) returns 3 and getOrder(4) returns 0. Any index past 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] displayOrder = { 3, 2, 4, 1, 0, 5 };

    public EffectResources(Context context) {
        names = Arrays.asList(context.getResources().getStringArray(R.array.a2));
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.a3);
        int len = typedArray.length();
        iconResIds = new int[len];
        for (int i = 0; i < len; i++) {
            // Entries that are not resources are stored as 0. The array is recycled only after
            // every id has been read.
            iconResIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    @Override
    public String getName(int index) {
        return names.get(index);
    }

    @Override
    public String getFilterPath(int index) {
        return null;
    }

    @Override
    public int getIconRes(int index) {
        return iconResIds[index];
    }

    @Override
    public String getDescription(int index) {
        return null;
    }

    @Override
    public int getCount() {
        // The count comes from the names array only; the icon array is read separately.
        return names.size();
    }

    @Override
    public int getOrder(int index) {
        return displayOrder[index];
    }
}
