/*
 * Defines a fixed set of named colour themes. Each theme holds a pair of background colours (start
 * and end) and a flag that marks the white theme. The class implements Parcelable so a theme can
 * travel inside a Bundle or Intent.
 */
package com.zaltatro.collegeshortvideo.module.expression.theme;

import android.os.Parcel;
import android.os.Parcelable;

public class Theme implements Parcelable
{ 
    public static final Theme RED         = new Theme("red", -2531508, -2265250);
    public static final Theme BLUE        = new Theme("blue", -10913869, -9861958);
    /**
     * setWhite returns this, so the flag can be set inside the static initializer; WHITE is the
     * only preset with the flag on.
     */
    public static final Theme WHITE       = new Theme("white", 0xFFFFFFFF, 0xFFFFFFFF).setWhite(true);
    public static final Theme ORANGE      = new Theme("orange", -1728967, -1529780);
    public static final Theme LIGHT_GREEN = new Theme("light_green", -12337237, -11156045);
    public static final Theme PURPLE      = new Theme("purple", -8888128, -8032059);
    public static final Theme DARK_GREEN  = new Theme("dark_green", -13197646, -11884358);

    public final int backgroundStart;
    public final int backgroundEnd;
    /**
     * label is read only by toString within this class.
     */
    private String label;
    /**
     * Unlike the colours, this flag can change after construction through setWhite, and the change
     * applies to the shared preset object itself.
     */
    private boolean white;

    private Theme(String label, int backgroundStart, int backgroundEnd)
    {
        this.label = label;
        this.backgroundStart = backgroundStart;
        this.backgroundEnd = backgroundEnd;
        this.white = false;
    }

    @Override
    public String toString()
    {
        return "Theme{"
        + "label='" + label + '\''
        + '}';
    }

    public boolean isWhite()
    {
        return white;
    }

    public Theme setWhite(boolean white)
    {
        this.white = white;
        return this;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the Theme(Parcel) constructor: start colour, end colour,
        // then the flag as one byte (1 for true, 0 for false). The label is not part of the
        // parcel, so a rebuilt theme has a null label and is a new object, not one of the presets.
        dest.writeInt(this.backgroundStart);
        dest.writeInt(this.backgroundEnd);
        dest.writeByte(this.white ? (byte) 1 : (byte) 0);
    }

    protected Theme(Parcel in)
    {
        this.backgroundStart = in.readInt();
        this.backgroundEnd = in.readInt();
        // Any non-zero byte reads back as true.
        this.white = in.readByte() != 0;
    }

    /**
     * The Parcelable contract requires this static field; the platform uses it to rebuild single
     * themes and arrays of them.
     */
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>()
    {
        public Theme createFromParcel(Parcel source)
        {
            return new Theme(source);
        }

        public Theme[] newArray(int size)
        {
            return new Theme[size];
        }
    };
}
