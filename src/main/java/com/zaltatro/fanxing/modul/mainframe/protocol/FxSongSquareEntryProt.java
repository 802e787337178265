/*
 * Declares an HTTP protocol bound to the fixed config key
 * FxConfigKeys.mfxOrdersongsquareGetHomeHeadline, and the Parcelable model FxHomeHeadline that
 * holds the headline entry shown on the home page. The model gets its position from local config
 * when it is built, while every other field is filled through setters or copied from a Parcel.
 * Parcel reads and writes follow one fixed field order. getAnimationPath picks between two
 * animation paths, preferring the mfx one.
 */
package com.zaltatro.fanxing.modul.mainframe.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.init.Initable;

public class FxSongSquareEntryProt extends HttpProtocol {
    @Override
    protected FxConfigKey getConfigKey() {
        // Each instance returns this same constant, so every FxSongSquareEntryProt is tied to the
        // one config entry.
        return FxConfigKeys.mfxOrdersongsquareGetHomeHeadline;
    }

    /**
     * Protected, so only this package and subclasses can create instances; the superclass receives
     * null.
     */
    protected FxSongSquareEntryProt() {
        super(null);
    }

    /**
     * 首页入口数据
     */
    public static class FxHomeHeadline implements Parcelable, Initable {
        /**
         * Count used only by getSubCoverTxt to build its display text.
         */
        private int total;
        /**
         * The string fields start as "" so getters on a new object return non-null text. A setter,
         * or readString in the Parcel constructor, can still store null.
         */
        private String nickName = "";
        private String starLogo = "";
        private String imgPath = "";
        private int rewardAmount;
        private String songName = "";
        private int mPosition;                  //入口在首页中的位置
        private String animationPath = "";
        private String mfxAnimationPath = "";

        public FxHomeHeadline() {
            // Reads the "oss_headlinePosition" config value and falls back to -1 when it is
            // missing. There is no setter, so only this constructor and the Parcel constructor
            // ever assign mPosition.
            mPosition = ConfigHelper.getInt("oss_headlinePosition", -1);
        }

        public void setAnimationPath(String animationPath) {
            this.animationPath = animationPath;
        }

        public void setMfxAnimationPath(String mfxAnimationPath) {
            this.mfxAnimationPath = mfxAnimationPath;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getStarLogo() {
            return starLogo;
        }

        public void setStarLogo(String starLogo) {
            this.starLogo = starLogo;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public int getRewardAmount() {
            return rewardAmount;
        }

        public void setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public int getPosition() {
            return mPosition;
        }

        public String getAnimationPath() {
            // With mfxAnimationPath "a" and animationPath "b" this returns "a". With
            // mfxAnimationPath null or "", it returns "b", even if that is empty too.
            return !TextUtils.isEmpty(mfxAnimationPath) ? mfxAnimationPath : animationPath;
        }

        /**
         * Reads must follow writeToParcel's order and types exactly: int, three strings, int,
         * string, int, two strings. A new field has to go in at the same spot in both methods.
         */
        protected FxHomeHeadline(Parcel in) {
            total = in.readInt();
            nickName = in.readString();
            starLogo = in.readString();
            imgPath = in.readString();
            rewardAmount = in.readInt();
            songName = in.readString();
            // The position comes from the parcel, not from config, so the sender's value survives
            // the trip unchanged.
            mPosition = in.readInt();
            animationPath = in.readString();
            mfxAnimationPath = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(total);
            dest.writeString(nickName);
            dest.writeString(starLogo);
            dest.writeString(imgPath);
            dest.writeInt(rewardAmount);
            dest.writeString(songName);
            dest.writeInt(mPosition);
            dest.writeString(animationPath);
            dest.writeString(mfxAnimationPath);
        }

        /**
         * Android looks up this static field by the exact name CREATOR when it rebuilds the object
         * from a Parcel.
         */
        public static final Creator<FxHomeHeadline> CREATOR = new Creator<FxHomeHeadline>() {
            @Override
            public FxHomeHeadline createFromParcel(Parcel in) {
                return new FxHomeHeadline(in);
            }

            @Override
            public FxHomeHeadline[] newArray(int size) {
                // Returns an array with the given length in which every slot is null.
                return new FxHomeHeadline[size];
            }
        };

        @Override
        public String toString() {
            // Leaves out animationPath and mfxAnimationPath, so two objects that differ only in
            // those fields print the same.
            return "FxHomeHeadline{" +
                    "total=" + total +
                    ", nickName='" + nickName + '\'' +
                    ", starLogo='" + starLogo + '\'' +
                    ", imgPath='" + imgPath + '\'' +
                    ", rewardAmount=" + rewardAmount +
                    ", songName='" + songName + '\'' +
                    ", mPosition=" + mPosition +
                    '}';
        }

        public String getSubCoverTxt (){
            // Puts the count in front of a fixed suffix; for example, total 3 gives "3" followed
            // by that suffix.
            return total+"个悬赏点歌正在进行中";
        }
    }
}
