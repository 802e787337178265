package com.zaltatro.fanxing.shortvideo.player.widget;

import android.view.MenuItem;
import android.view.View;

/**
 * Hears a tap on an item of ActionMenuPopup: the item, the list position the menu was opened for,
 * and the view it was anchored to.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(MenuItem item, int position, View anchor);
}
