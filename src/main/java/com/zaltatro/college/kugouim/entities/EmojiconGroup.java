/*
 * Groups a list of Emojicon items under one int icon and one Type.
 */
package com.zaltatro.college.kugouim.entities;

import java.util.List;

public class EmojiconGroup {
    private int icon;
    private Emojicon.Type type;
    private List<Emojicon> emojiconList;

    public EmojiconGroup() {
    }

    /**
     * Stores the given list reference itself, not a copy, and always sets the type to NORMAL.
     */
    public EmojiconGroup(int icon, List<Emojicon> emojiicons) {
        this.icon = icon;
        this.emojiconList = emojiicons;
        this.type = Emojicon.Type.NORMAL;
    }

    public List<Emojicon> getEmojicons() {
        return emojiconList;
    }

    public int getIcon() {
        return icon;
    }

    public Emojicon.Type getType() {
        return type;
    }
}
