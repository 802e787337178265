/*
 * A plain, Parcelable record of one transaction, with a description, creation time, order number,
 * amount and string status code. Status codes "0" and "2" each map to their own label and colour;
 * anything else, including null or empty, gets a default label and translucent white. Parcel
 * fields are written and read in one fixed order.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class TransactionRecord implements Parcelable, Initable {

  public String desc = "";
  public String create_time = "";
  public String orderno = "";
  /**
   * Held in hundredths; the adapter divides by 100 for display.
   */
  public int money = 0;
  public String status = "";

  public TransactionRecord() {
  }

  protected TransactionRecord(Parcel in) {
    this.desc = in.readString();
    this.create_time = in.readString();
    this.orderno = in.readString();
    this.money = in.readInt();
    this.status = in.readString();
  }

  public String getStatusColor() {
    // The null check is needed because a switch on a null String throws NullPointerException.
    if (status != null) {
      switch (status) {
        case "0":
          return "#0bd3e6";
        case "2":
          return "#ff4c4c";
      }
    }
    return "#7FFFFFFF";
  }

  public String getStatusString() {
    if (status != null) {
      switch (status) {
        case "0":
          return "申请中";
        case "2":
          return "已驳回";
      }
    }
    return "交易成功";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must match the Parcel constructor, which reads the same fields in the same
    // sequence.
    dest.writeString(this.desc);
    dest.writeString(this.create_time);
    dest.writeString(this.orderno);
    dest.writeInt(this.money);
    dest.writeString(this.status);
  }

  public static final Parcelable.Creator<TransactionRecord> CREATOR = new Creator<TransactionRecord>() {
    @Override
    public TransactionRecord createFromParcel(Parcel source) {
      return new TransactionRecord(source);
    }

    @Override
    public TransactionRecord[] newArray(int size) {
      return new TransactionRecord[size];
    }
  };
}
