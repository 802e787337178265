/*
 * Holds one picked image for a moment: its local path, size, dimensions, selection state, and an
 * optional remote url and status. It can cross Android components as a Parcelable and can also be
 * Serializable. Two entries count as equal when their non-empty paths match or their non-empty
 * urls match, so a list lookup finds an entry by either one. toJSONObject exports only filename,
 * width and height.
 */
package com.zaltatro.collegeshortvideo.module.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageEntry implements Parcelable , Serializable{
    public ImageEntry() {

    }

    public ImageEntry(String path, boolean selected) {
        mPath = path;
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }


    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int selectedIndex;
    public boolean isSelected;
    private boolean isOriginalSelected;
    public String mPath;
    public long mSize;

    public int id;
    public int width;
    public int height;

    public String filename;
    public boolean fromCamera;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Takes a boxed Long and unboxes it into mSize, so passing null throws NullPointerException.
     */
    public void setSize(Long size) {
        mSize = size;
    }

    public boolean isOriginalSelected() {
        return isOriginalSelected;
    }

    public void setIsOriginalSelected(boolean isOriginalSelected) {
        this.isOriginalSelected = isOriginalSelected;
    }

    public boolean isGifImg() {
        // Matches by extension only, ignoring case and surrounding whitespace: a path ending in
        // ".GIF " counts, but a GIF file saved without that extension does not.
        return mPath != null && mPath.toLowerCase().trim().endsWith(".gif");
    }

    public String url;
    public int status;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        ImageEntry entity = (ImageEntry) object;
        // A null or empty path on the argument never matches, even when this entry's path is blank
        // too, so such pairs fall through to the url check.
        if (!TextUtils.isEmpty(entity.getPath()) && entity.getPath().equals(mPath)) {
            return true;
        }
        if (!TextUtils.isEmpty(entity.url) && entity.url.equals(url)) {
            return true;
        }
        // With neither path nor url matching, only the same instance is equal.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // equals matches on path or on url, so no single field gives a hash that agrees with it
        // for every pair; a shared value keeps equal entries in the same bucket.
        return 0;
    }

    @Override
    public String toString() {
        // Shows only the path, size and selection fields; id, dimensions, filename, url and status
        // are left out.
        return "ImageEntry{" +
                "mPath='" + mPath + '\'' +
                ", mSize=" + mSize +
                ", isSelected=" + isSelected +
                ", selectedIndex=" + selectedIndex +
                ", isOriginalSelected=" + isOriginalSelected +
                '}';
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null filename leaves the key out, because JSONObject.put with a null value removes
            // the mapping.
            jsonObject.put("filename", filename);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. A new field must go at
        // the same position in both, or every later field is read from the wrong bytes.
        dest.writeInt(this.id);
        dest.writeString(this.mPath);
        dest.writeLong(this.mSize);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Booleans travel as one byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectedIndex);
        dest.writeByte(this.isOriginalSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.filename);
        dest.writeByte(this.fromCamera ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeInt(this.status);
    }

    protected ImageEntry(Parcel in) {
        this.id = in.readInt();
        this.mPath = in.readString();
        this.mSize = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.selectedIndex = in.readInt();
        this.isOriginalSelected = in.readByte() != 0;
        this.filename = in.readString();
        this.fromCamera = in.readByte() != 0;
        this.url = in.readString();
        this.status = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild ImageEntry objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ImageEntry> CREATOR = new Parcelable.Creator<ImageEntry>() {
        @Override
        public ImageEntry createFromParcel(Parcel source) {
            return new ImageEntry(source);
        }

        @Override
        public ImageEntry[] newArray(int size) {
            return new ImageEntry[size];
        }
    };
}
