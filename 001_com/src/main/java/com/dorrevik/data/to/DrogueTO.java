/*
 * Describes one shaped floating button as parsed by Gson: one image string per pose, such as
 * facing front, peeking, or half hidden to the left or right, plus its size, id, two percentages
 * and a fixed flag. Plain getters and setters expose each field. writeToParcel and the Parcel
 * constructor let the object be handed between Android components, and the two must stay in step
 * because a Parcel carries no field names: first 11 strings, then width, height and id as ints,
 * the two percentages as floats, and finally is_fixed.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 异形浮标数据
 */
public class DrogueTO implements Parcelable {

    /**
     * 异形浮标头像图片 -- -90度，看不见眼睛和身体,只有一半头像
     */
    @SerializedName("hide_left")
    private String hideLeft;

    /**
     * 异形浮标头像图片 -- 90度，看不见眼睛和身体,只有一半头像
     */
    @SerializedName("hide_right")
    private String hideRight;

    /**
     * 异形浮标头像图片 -- 0度，正常浮标
     */
    @SerializedName("normal")
    private String normal;

    /**
     * 异形浮标头像图片 -- -45度，看不见眼睛，有身体
     */
    @SerializedName("peep_left")
    private String peepLeft;

    /**
     * 异形浮标头像图片 -- 45度，看不见眼睛，有身体
     */
    @SerializedName("peep_right")
    private String peepRight;

    /**
     * 异形浮标头像图片 -- -45度~-90度，-90度只有半个头像
     */
    @SerializedName("stare_left")
    private String stareLeft;

    /**
     * 异形浮标头像图片 -- 45度~90度，90度只有半个头像
     */
    @SerializedName("stare_right")
    private String stareRight;


    /**
     * 异形浮标头像图片 -- 0度，正常浮标，眼睛闭上
     */
    @SerializedName("normal_close_eye")
    private String normal_close_eye;
    /**
     *异形浮标头像图片 -- 拖拽浮标  变亮
     */
    @SerializedName("drag_bright")
    private String drag_bright;
    /**
     *异形浮标头像图片 -- -45度，看不见眼睛，眼睛闭上
     */
    @SerializedName("peep_left_close_eye")
    private String peep_left_close_eye;
    /**
     * 异形浮标头像图片 -- 45度，看不见眼睛，眼睛闭上
     */
    @SerializedName("peep_right_close_eye")
    private String peep_right_close_eye;
    /**
     * Size value read from the "width" key; it stays 0 when the key is absent, because Gson leaves
     * a missing primitive field at its default.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    /**
     * Identifier read from the "id" key; in the Parcel it sits between height and
     * vertical_percent.
     */
    @SerializedName("id")
    private int id;
    /**
     * Percentage read from "vertical_percent". It is stored as a float, so a value such as 0.35
     * keeps its fraction and round-trips exactly through writeFloat and readFloat.
     */
    @SerializedName("vertical_percent")
    private float vertical_percent;
    @SerializedName("horizon_percent")
    private float horizon_percent;
    /**
     * Kept as an int because the JSON key holds a number; any value is stored as given, with no
     * check that it is 0 or 1.
     */
    @SerializedName("is_fixed")
    private int is_fixed; //浮标是否固定，如果是固定则不能移动 0表示移动，1表示固定

    public String getHideLeft() {
        return hideLeft;
    }

    public void setHideLeft(String hideLeft) {
        this.hideLeft = hideLeft;
    }

    public String getHideRight() {
        return hideRight;
    }

    public void setHideRight(String hideRight) {
        this.hideRight = hideRight;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getPeepLeft() {
        return peepLeft;
    }

    public void setPeepLeft(String peepLeft) {
        this.peepLeft = peepLeft;
    }

    public String getPeepRight() {
        return peepRight;
    }

    public void setPeepRight(String peepRight) {
        this.peepRight = peepRight;
    }

    public String getStareLeft() {
        return stareLeft;
    }

    public void setStareLeft(String stareLeft) {
        this.stareLeft = stareLeft;
    }

    public String getStareRight() {
        return stareRight;
    }

    public void setStareRight(String stareRight) {
        this.stareRight = stareRight;
    }

    public String getNormal_close_eye() {
        return normal_close_eye;
    }

    public void setNormal_close_eye(String normal_close_eye) {
        this.normal_close_eye = normal_close_eye;
    }

    public String getDrag_bright() {
        return drag_bright;
    }

    public void setDrag_bright(String drag_bright) {
        this.drag_bright = drag_bright;
    }

    public String getPeep_left_close_eye() {
        return peep_left_close_eye;
    }

    public void setPeep_left_close_eye(String peep_left_close_eye) {
        this.peep_left_close_eye = peep_left_close_eye;
    }

    public String getPeep_right_close_eye() {
        return peep_right_close_eye;
    }

    public void setPeep_right_close_eye(String peep_right_close_eye) {
        this.peep_right_close_eye = peep_right_close_eye;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getVertical_percent() {
        return vertical_percent;
    }

    public void setVertical_percent(float vertical_percent) {
        this.vertical_percent = vertical_percent;
    }

    public float getHorizon_percent() {
        return horizon_percent;
    }

    public void setHorizon_percent(float horizon_percent) {
        this.horizon_percent = horizon_percent;
    }

    public int getIs_fixed() {
        return is_fixed;
    }

    public void setIs_fixed(int is_fixed) {
        this.is_fixed = is_fixed;
    }

    public DrogueTO() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, in this fixed order. The Parcel constructor reads them back in exactly
        // the same sequence, so adding or moving one here without the same change there shifts
        // every later value into the wrong field.
        dest.writeString(this.hideLeft);
        dest.writeString(this.hideRight);
        dest.writeString(this.normal);
        dest.writeString(this.peepLeft);
        dest.writeString(this.peepRight);
        dest.writeString(this.stareLeft);
        dest.writeString(this.stareRight);
        dest.writeString(this.normal_close_eye);
        dest.writeString(this.drag_bright);
        dest.writeString(this.peep_left_close_eye);
        dest.writeString(this.peep_right_close_eye);
        // Numbers follow the strings: writeInt for width, height, id and is_fixed, and writeFloat
        // for the two percentages. Swapping an int read and a float read would give wrong values
        // rather than an error.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.id);
        dest.writeFloat(this.vertical_percent);
        dest.writeFloat(this.horizon_percent);
        dest.writeInt(this.is_fixed);
    }

    protected DrogueTO(Parcel in) {
        // Reads the fields in the same order that writeToParcel wrote them; readString gives null
        // for a string that was null when it was written.
        this.hideLeft = in.readString();
        this.hideRight = in.readString();
        this.normal = in.readString();
        this.peepLeft = in.readString();
        this.peepRight = in.readString();
        this.stareLeft = in.readString();
        this.stareRight = in.readString();
        this.normal_close_eye = in.readString();
        this.drag_bright = in.readString();
        this.peep_left_close_eye = in.readString();
        this.peep_right_close_eye = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.id = in.readInt();
        this.vertical_percent = in.readFloat();
        this.horizon_percent = in.readFloat();
        this.is_fixed = in.readInt();
    }

    /**
     * Used by Android to rebuild DrogueTO instances from a Parcel; newArray only allocates the
     * array and leaves every slot null.
     */
    public static final Parcelable.Creator<DrogueTO> CREATOR = new Parcelable.Creator<DrogueTO>() {
        @Override
        public DrogueTO createFromParcel(Parcel source) {
            return new DrogueTO(source);
        }

        @Override
        public DrogueTO[] newArray(int size) {
            return new DrogueTO[size];
        }
    };
}
