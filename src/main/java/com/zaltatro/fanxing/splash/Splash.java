/*
 * Holds one splash campaign, filled from JSON by Gson or passed between components through a
 * Parcel. refreshData derives type and the local save_path from whichever file name is set, and a
 * picture wins over a video. checkEndTime tells whether the campaign is still current.
 * supportClick tells whether redirect_type is one that SplashHandler.handleRedirect acts on. The
 * write order in writeToParcel must match the read order in the Parcel constructor field by field.
 */
package com.zaltatro.fanxing.splash;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.shortvideo.common.init.Initable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Splash implements Parcelable, Initable {
   /**
    * 1 means no media, 2 an image and 3 a video; the default 1 holds until refreshData runs.
    */
   public int type = 1;
   public String video_bss_file_name;
   public String picture_file_name;
   public int redirect_type;
   public String redirect_url;
   public String redirect_id;
   /**
    * Parsed with the pattern "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
    */
   public String end_time;
   /**
    * Display length in seconds.
    */
   public int time_length;
   /**
    * Path under StoragePaths.splashDir for the downloaded media, or empty when there is no media.
    */
   public String save_path;

   public boolean supportClick() {
      // Values 1 to 5 match the cases in SplashHandler.handleRedirect; any other value, including
      // the default 0, makes the splash not clickable.
      return this.redirect_type == 1 || this.redirect_type == 2 || this.redirect_type == 3 || this.redirect_type == 4 || this.redirect_type == 5;
   }

   public void refreshData() {
      if(!TextUtils.isEmpty(this.picture_file_name)) {
         this.type = 2;
         // The path is splashDir joined directly to the name from FileUtils2.getFileName, with no
         // separator added here.
         this.save_path = "" + StoragePaths.splashDir + FileUtils2.getFileName(this.picture_file_name);
      } else if(!TextUtils.isEmpty(this.video_bss_file_name)) {
         this.type = 3;
         this.save_path = "" + StoragePaths.splashDir + FileUtils2.getFileName(this.video_bss_file_name);
      } else {
         this.type = 1;
         this.save_path = "";
      }

   }

   public boolean checkEndTime() {
      // A missing end time counts as expired.
      if(this.end_time == null) {
         return false;
      }
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      try {
         Date date = sdf.parse(this.end_time);
         // The splash stays valid up to and including its end instant; a string that fails to
         // parse counts as expired.
         return System.currentTimeMillis() <= date.getTime();
      } catch (ParseException e) {
         e.printStackTrace();
         return false;
      }
   }

   public String toString() {
      return "Splash{type=" + this.type + ", video_bss_file_name=\'" + this.video_bss_file_name + '\'' + ", picture_file_name=\'" + this.picture_file_name + '\'' + ", redirect_type=" + this.redirect_type + ", redirect_url=\'" + this.redirect_url + '\'' + ", redirect_id=\'" + this.redirect_id + '\'' + ", " + "end_time" + "=\'" + this.end_time + '\'' + ", time_length=" + this.time_length + ", save_path=\'" + this.save_path + '\'' + '}';
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Field order here must stay in step with the Parcel constructor below.
    */
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.type);
      dest.writeString(this.video_bss_file_name);
      dest.writeString(this.picture_file_name);
      dest.writeInt(this.redirect_type);
      dest.writeString(this.redirect_url);
      dest.writeString(this.redirect_id);
      dest.writeString(this.end_time);
      dest.writeInt(this.time_length);
      dest.writeString(this.save_path);
   }

   public Splash() {
   }

   protected Splash(Parcel in) {
      this.type = in.readInt();
      this.video_bss_file_name = in.readString();
      this.picture_file_name = in.readString();
      this.redirect_type = in.readInt();
      this.redirect_url = in.readString();
      this.redirect_id = in.readString();
      this.end_time = in.readString();
      this.time_length = in.readInt();
      this.save_path = in.readString();
   }

   public static final Creator<Splash> CREATOR = new Creator<Splash>() {
      public Splash createFromParcel(Parcel source) {
         return new Splash(source);
      }

      public Splash[] newArray(int size) {
         return new Splash[size];
      }
   };
}
