/*
 * Carries the replacement background image URLs for several screens and a theme number, as parsed
 * by Gson from the keys below. It extends BaseTO and builds on its parceling: the base part goes
 * first in the stream, and these six fields follow in a fixed order. The Java name
 * accountContentPicUrl is mapped from the square9_pic_url key, so the JSON must use that key and
 * not the field name.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 背景图替换TO对象
 */
public class BgImageTo extends BaseTO {

  /**
   * 引导页图片地址
   */
  @SerializedName("screen_pic_url") private String screenPicUrl;

  /**
   * 登录页地址
   */
  @SerializedName("login_pic_url") private String loginPicUrl;

  /**
   * 社区首页背景图
   */
  @SerializedName("title_pic_url") private String titlePicUrl;

  /**
   * 我的账户标题背景图
   */
  @SerializedName("account_title_pic_url") private String accountTitlePicUrl;

  /**
   * 我的账户内容区背景图
   */
  @SerializedName("square9_pic_url") private String accountContentPicUrl;

  /**
   * 游戏主题
   */
  @SerializedName("theme_type") private int themeType;

  public String getScreenPicUrl() {
    return screenPicUrl;
  }

  public void setScreenPicUrl(String screenPicUrl) {
    this.screenPicUrl = screenPicUrl;
  }

  public String getLoginPicUrl() {
    return loginPicUrl;
  }

  public void setLoginPicUrl(String loginPicUrl) {
    this.loginPicUrl = loginPicUrl;
  }

  public String getTitlePicUrl() {
    return titlePicUrl;
  }

  public void setTitlePicUrl(String titlePicUrl) {
    this.titlePicUrl = titlePicUrl;
  }

  public String getAccountTitlePicUrl() {
    return accountTitlePicUrl;
  }

  public void setAccountTitlePicUrl(String accountTitlePicUrl) {
    this.accountTitlePicUrl = accountTitlePicUrl;
  }

  public String getAccountContentPicUrl() {
    return accountContentPicUrl;
  }

  public void setAccountContentPicUrl(String accountContentPicUrl) {
    this.accountContentPicUrl = accountContentPicUrl;
  }

  public int getThemeType() {
    return themeType;
  }

  public void setThemeType(int themeType) {
    this.themeType = themeType;
  }

  /**
   * No-argument constructor for Gson; URLs missing from the JSON stay null and themeType stays 0.
   */
  public BgImageTo() {

  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The base class writes its own fields first, and the Parcel constructor calls super(in) first
    // for the same reason, so the two halves of the stream stay aligned.
    super.writeToParcel(dest, flags);
    dest.writeString(this.screenPicUrl);
    dest.writeString(this.loginPicUrl);
    dest.writeString(this.titlePicUrl);
    dest.writeString(this.accountTitlePicUrl);
    dest.writeString(this.accountContentPicUrl);
    // themeType is the only int here and sits last, so it must be read with readInt at the last
    // position.
    dest.writeInt(this.themeType);
  }

  protected BgImageTo(Parcel in) {
    // Must run before the reads below so the stream position is already past the BaseTO fields
    // when screenPicUrl is read.
    super(in);
    this.screenPicUrl = in.readString();
    this.loginPicUrl = in.readString();
    this.titlePicUrl = in.readString();
    this.accountTitlePicUrl = in.readString();
    this.accountContentPicUrl = in.readString();
    this.themeType = in.readInt();
  }

  /**
   * Declared on this class so unparceling yields a BgImageTo and reads the six extra fields, not
   * just the base type's part.
   */
  public static final Parcelable.Creator<BgImageTo> CREATOR = new Parcelable.Creator<BgImageTo>() {
    public BgImageTo createFromParcel(Parcel source) {
      return new BgImageTo(source);
    }

    public BgImageTo[] newArray(int size) {
      return new BgImageTo[size];
    }
  };
}
