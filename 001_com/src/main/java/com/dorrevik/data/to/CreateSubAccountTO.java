/*
 * Reports how many sub-accounts may still be created and the primary account umid, on top of the
 * BaseTO fields, and parcels both after the base part.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description:创建子账号
 */
public class CreateSubAccountTO extends BaseTO {

  /**
   * 剩余可创建子账号数
   */
  @SerializedName("permit_create_subAccount_num") private int remainCreateSubAccountNum;


  /**
   * 主账号umid
   */
  @SerializedName("umid") private String umid;


  public int getRemainCreateSubAccountNum() {
    return remainCreateSubAccountNum;
  }

  public void setRemainCreateSubAccountNum(int remainCreateSubAccountNum) {
    this.remainCreateSubAccountNum = remainCreateSubAccountNum;
  }

  public String getUmid() {
    return umid;
  }

  public void setUmid(String umid) {
    this.umid = umid;
  }

  /**
   * Gson constructor; a missing permit_create_subAccount_num key leaves the count at 0, and a
   * missing umid leaves it null.
   */
  public CreateSubAccountTO(){}

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Base fields first, then the int and the String, the same order the Parcel constructor reads
    // them back after super(in).
    super.writeToParcel(dest, flags);
    dest.writeInt(this.remainCreateSubAccountNum);
    dest.writeString(this.umid);
  }

  protected CreateSubAccountTO(Parcel in) {
    super(in);
    this.remainCreateSubAccountNum = in.readInt();
    this.umid = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Declared on this class so unparceling builds a CreateSubAccountTO and reads the count and umid
   * after the base fields.
   */
  public static final Parcelable.Creator<CreateSubAccountTO> CREATOR = new Parcelable.Creator<CreateSubAccountTO>() {
    public CreateSubAccountTO createFromParcel(Parcel source) {
      return new CreateSubAccountTO(source);
    }

    public CreateSubAccountTO[] newArray(int size) {
      return new CreateSubAccountTO[size];
    }
  };
}
