/*
 * Immutable value for one guide page that can travel in an Intent or Bundle as a Parcelable. The
 * parcel stores no field names, so writeToParcel and the Parcel constructor must keep the same
 * order: five ints, then one float. CREATOR rebuilds instances from that stream. No value is
 * checked; ids and colours are kept exactly as given.
 */
package com.zaltatro.fanxing.guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the first-start guide: its title, subtitle and picture, the two colours of its
 * background gradient (top to bottom) and the letter spacing of the subtitle.
 */
public class GuideConfiguration implements Parcelable {

    /**
     * Android resource ids for the two texts and the picture.
     */
    private final int titleRes;
    private final int subtitleRes;
    private final int imageRes;
    private final int startColor;
    private final int endColor;
    private final float letterSpacing;

    public GuideConfiguration(int titleRes, int subtitleRes, int imageRes, int startColor, int endColor, float letterSpacing) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.imageRes = imageRes;
        this.startColor = startColor;
        this.endColor = endColor;
        this.letterSpacing = letterSpacing;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go into the same position
     * in both methods, or every later value shifts.
     */
    protected GuideConfiguration(Parcel in) {
        titleRes = in.readInt();
        subtitleRes = in.readInt();
        imageRes = in.readInt();
        startColor = in.readInt();
        endColor = in.readInt();
        letterSpacing = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleRes);
        dest.writeInt(subtitleRes);
        dest.writeInt(imageRes);
        dest.writeInt(startColor);
        dest.writeInt(endColor);
        dest.writeFloat(letterSpacing);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the flattened fields, so no special content flags apply.
        return 0;
    }

    /**
     * Parcelable requires a public static field with exactly this name; the framework looks it up
     * to unflatten instances.
     */
    public static final Creator<GuideConfiguration> CREATOR = new Creator<GuideConfiguration>() {
        @Override
        public GuideConfiguration createFromParcel(Parcel in) {
            return new GuideConfiguration(in);
        }

        @Override
        public GuideConfiguration[] newArray(int size) {
            // Used for arrays of this type in a parcel; the entries start as null.
            return new GuideConfiguration[size];
        }
    };

    public int getTitleRes() {
        return titleRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }
}
