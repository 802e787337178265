/*
 * Describes one emoji or big expression by an int icon, its text and a Type telling which of the
 * two kinds it is.
 */
package com.zaltatro.college.kugouim.entities;

public class Emojicon {
    private int icon;
    private String emojiText;
    private String shortcut;
    private String unicode;
    /**
     * Set to NORMAL or BIG_EXPRESSION by the three-argument constructor; the no-argument
     * constructor leaves it null.
     */
    private Type type;

    public enum Type {
        // normal emoji icon
        NORMAL,
        // big expression
        BIG_EXPRESSION
    }

    public Emojicon() {
    }

    public Emojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String text) {
        this.emojiText = text;
    }

    public String getShortcut() {
        return shortcut;
    }

    public Type getType() {
        return type;
    }

    public String getUnicode() {
        return unicode;
    }
}
