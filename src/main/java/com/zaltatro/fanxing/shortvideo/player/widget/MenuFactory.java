package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Makes an empty Menu for ActionMenuPopup to fill with its items. The platform's menu
 * implementation is reached through a PopupMenu that is never shown.
 */
public class MenuFactory {

    public static Menu create(Context context) {
        return new PopupMenu(context, new View(context)).getMenu();
    }
}
