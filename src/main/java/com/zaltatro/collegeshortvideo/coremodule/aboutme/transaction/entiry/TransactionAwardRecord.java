/*
 * A transaction record for award income that adds an optional AwardDetail and replaces the base
 * status mapping: "0" and "1" get their own labels and colours, and "1" also gets an icon. The
 * record is Parcelable; the base fields are written first, then the nested detail, and the
 * constructor reads them back in the same order.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.init.Initable;

public class TransactionAwardRecord extends TransactionRecord {

  /**
   * May be null; writeParcelable and readParcelable carry null through, and the adapter then does
   * nothing on a status tap.
   */
  public AwardDetail other_detail;

  @Override
  public String getStatusColor() {
    if (status != null) {
      switch (status) {
        case "0":
          return "#0bd3e6";
        case "1":
          return "#ff4c4c";
      }
    }
    return "#7FFFFFFF";
  }

  @Override
  public String getStatusString() {
    if (status != null) {
      switch (status) {
        case "0":
          return "解冻";
        case "1":
          return "未解冻";
      }
    }
    // Unknown or null statuses get the same label as "0".
    return "解冻";
  }

  /**
   * Only status "1" gets an icon; the 0 returned otherwise means no drawable to
   * setCompoundDrawablesWithIntrinsicBounds.
   */
  public int getStatusDrawableRes() {
    int res = 0;
    if (status != null) {
      switch (status) {
        case "1":
          res = R.drawable.abz;
          break;
      }
    }
    return res;
  }

  public static class AwardDetail implements Parcelable, Initable {

    public int userid;
    /**
     * Defaults to 1 so that a detail built without a type still opens the popup.
     */
    public int desc_type = 1;
    public String desc;

    public AwardDetail() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one without the other corrupts
     * the values.
     */
    protected AwardDetail(Parcel in) {
      userid = in.readInt();
      desc_type = in.readInt();
      desc = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(userid);
      dest.writeInt(desc_type);
      dest.writeString(desc);
    }

    public static final Parcelable.Creator<AwardDetail> CREATOR = new Creator<AwardDetail>() {
      @Override
      public AwardDetail createFromParcel(Parcel source) {
        return new AwardDetail(source);
      }

      @Override
      public AwardDetail[] newArray(int size) {
        return new AwardDetail[size];
      }
    };
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(other_detail, flags);
  }

  protected TransactionAwardRecord(Parcel in) {
    super(in);
    // The class loader lets readParcelable find AwardDetail's CREATOR when rebuilding the nested
    // detail.
    this.other_detail = in.readParcelable(AwardDetail.class.getClassLoader());
  }

  public static final Creator<TransactionAwardRecord> CREATOR = new Creator<TransactionAwardRecord>() {
    @Override
    public TransactionAwardRecord createFromParcel(Parcel source) {
      return new TransactionAwardRecord(source);
    }

    @Override
    public TransactionAwardRecord[] newArray(int size) {
      return new TransactionAwardRecord[size];
    }
  };

  public TransactionAwardRecord() {
  }
}
