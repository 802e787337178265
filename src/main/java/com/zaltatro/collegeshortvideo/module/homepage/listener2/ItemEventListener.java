/*
 * Declares item selection callbacks; as an interface field, pendingRequestCodes is one static map
 * shared by all implementers.
 */
package com.zaltatro.collegeshortvideo.module.homepage.listener2;

import android.util.ArrayMap;

public interface ItemEventListener {
    ArrayMap<String, Integer> pendingRequestCodes = new ArrayMap<>(8);

    void onItemSelected(int position);

    boolean canSelect(int position);

}
