/*
 * Holds one menu entry read from JSON through Gson's SerializedName keys, with a nested list of
 * child entries of the same type, so a menu forms a tree. The entry travels between Android
 * components as a Parcelable. writeToParcel writes the BaseTO part and then every field in a fixed
 * order, and the Parcel constructor reads them back in exactly that order. CREATOR rebuilds the
 * entry itself and, recursively, each child. clone builds a new entry field by field through the
 * setters.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrogueMenuTo extends BaseTO implements Parcelable {

    /**
     * Empty constructor that leaves ints at 0 and references at null; clone starts from it before
     * setting each field.
     */
    public DrogueMenuTo() {

    }

    /**
     * Copies each listed field into a fresh entry through its setter. The child list reference is
     * handed over as is, so the copy and the original share one List object and its children, and
     * a change made to that list through either is seen through both.
     */
    public DrogueMenuTo clone() {
        DrogueMenuTo drogueMenuTo = new DrogueMenuTo();
        drogueMenuTo.setType(type);
        drogueMenuTo.setId(id);
        drogueMenuTo.setPic(pic);
        drogueMenuTo.setPicPress(picPress);
        drogueMenuTo.setUrl(url);
        drogueMenuTo.setTitle(title);
        drogueMenuTo.setChildMenus(childMenus);
        drogueMenuTo.setDrawableId(drawableId);
        drogueMenuTo.setDrawablePressId(drawablePressId);
        drogueMenuTo.setSort(sort);
        drogueMenuTo.setIsDefault(isDefault);
        drogueMenuTo.setOnlineStartTime(onlineStartTime);
        drogueMenuTo.setOnlineEndTime(onlineEndTime);
        drogueMenuTo.setVipPic(vipPic);
        drogueMenuTo.setVipPicPress(vipPicPress);
        drogueMenuTo.setVipOnlineStartTime(vipOnlineStartTime);
        drogueMenuTo.setVipOnlineEndTime(vipOnlineEndTime);
        return drogueMenuTo;
    }
    
    @SerializedName("type")
    private int type;
    @SerializedName("id")
    private String id;
    @SerializedName("pic")
    private String pic;
    @SerializedName("pic_press")
    private String picPress;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    /**
     * Null when the JSON has no child_menus key; a Parcel round trip keeps it null rather than
     * turning it into an empty list.
     */
    @SerializedName("child_menus")
    private List<DrogueMenuTo> childMenus;
    @SerializedName("drawable_id")
    private int drawableId;
    @SerializedName("drawable_press_id")
    private int drawablePressId;
    @SerializedName("sort")
    private int sort;
    @SerializedName("is_default")
    private int isDefault;
    /** 上线开始时间*/
    @SerializedName("online_start_time")
    private String onlineStartTime; 
    /** 下线结束时间*/
    @SerializedName("online_end_time")
    private String onlineEndTime;
    /** vip入口图片*/
    @SerializedName("vip_pic")
    private String vipPic;
    /** vip入口按下图片*/
    @SerializedName("vip_pic_press")
    private String vipPicPress;

    /**
     *vip入口上线开始时间
     */
    @SerializedName("vip_online_start_time")
    private String vipOnlineStartTime;
    /**
     *vip入口下线结束时间
     */
    @SerializedName("vip_online_end_time")
    private String vipOnlineEndTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicPress() {
        return picPress;
    }

    public void setPicPress(String picPress) {
        this.picPress = picPress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DrogueMenuTo> getChildMenus() {
        return childMenus;
    }

    public void setChildMenus(List<DrogueMenuTo> childMenus) {
        this.childMenus = childMenus;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawablePressId() {
        return drawablePressId;
    }

    public void setDrawablePressId(int drawablePressId) {
        this.drawablePressId = drawablePressId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getOnlineStartTime() {
        return onlineStartTime;
    }

    public void setOnlineStartTime(String onlineStartTime) {
        this.onlineStartTime = onlineStartTime;
    }

    public String getOnlineEndTime() {
        return onlineEndTime;
    }

    public void setOnlineEndTime(String onlineEndTime) {
        this.onlineEndTime = onlineEndTime;
    }

    public String getVipPic() {
        return vipPic;
    }

    public void setVipPic(String vipPic) {
        this.vipPic = vipPic;
    }

    public String getVipPicPress() {
        return vipPicPress;
    }

    public void setVipPicPress(String vipPicPress) {
        this.vipPicPress = vipPicPress;
    }

    public String getVipOnlineStartTime() {
        return vipOnlineStartTime;
    }

    public void setVipOnlineStartTime(String vipOnlineStartTime) {
        this.vipOnlineStartTime = vipOnlineStartTime;
    }

    public String getVipOnlineEndTime() {
        return vipOnlineEndTime;
    }

    public void setVipOnlineEndTime(String vipOnlineEndTime) {
        this.vipOnlineEndTime = vipOnlineEndTime;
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
        // The BaseTO part goes first because the Parcel constructor calls super(in) before it
        // reads anything else.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        // picPress is written before pic, and the Parcel constructor reads them in the same order;
        // if only one side changes, the two strings land in each other's fields.
        dest.writeString(this.picPress);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeString(this.title);
        // writeTypedList writes the size and then each child through its own writeToParcel, so a
        // nested menu is flattened depth first; a null list is written as -1.
        dest.writeTypedList(this.childMenus);
        dest.writeInt(this.drawableId);
        dest.writeInt(this.drawablePressId);
        dest.writeInt(this.sort);
        dest.writeInt(this.isDefault);
        dest.writeString(this.onlineStartTime);
        dest.writeString(this.onlineEndTime);
        dest.writeString(this.vipPic);
        dest.writeString(this.vipPicPress);
        dest.writeString(this.vipOnlineStartTime);
        dest.writeString(this.vipOnlineEndTime);
    }

    /**
     * Rebuilds an entry from a Parcel filled by writeToParcel. A Parcel carries no field names, so
     * each read must match the type and position of its write; one missing read shifts every value
     * after it.
     */
    protected DrogueMenuTo(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.id = in.readString();
        this.picPress = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        // Uses this class's own CREATOR, which recurses through this same constructor for each
        // child; a size of -1 gives back null.
        this.childMenus = in.createTypedArrayList(DrogueMenuTo.CREATOR);
        this.drawableId = in.readInt();
        this.drawablePressId = in.readInt();
        this.sort = in.readInt();
        this.isDefault = in.readInt();
        this.onlineStartTime = in.readString();
        this.onlineEndTime = in.readString();
        this.vipPic = in.readString();
        this.vipPicPress=in.readString();
        this.vipOnlineStartTime = in.readString();
        this.vipOnlineEndTime = in.readString();
    }

    /**
     * Android looks this static field up by name to recreate entries, including the children read
     * above; newArray returns an empty array of the requested size for typed-array reads.
     */
    public static final Creator<DrogueMenuTo> CREATOR = new Creator<DrogueMenuTo>() {
        @Override
        public DrogueMenuTo createFromParcel(Parcel source) {
            return new DrogueMenuTo(source);
        }

        @Override
        public DrogueMenuTo[] newArray(int size) {
            return new DrogueMenuTo[size];
        }
    };
}
