/*
 * Describes one popup menu entry: its id, sort order, title and icon drawable resource id. It
 * travels between Android components as a Parcelable built on top of BaseTO. The accessors
 * getType, getTitle and getPic map to menuId, menuTitle and menuPic respectively.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupWindowMenuTo extends BaseTO {
    /**
     * menu ID
     */
    private int menuId;
    /**
     * menu 顺序
     */
    private int menuOrder;
    /**
     * menu title
     */
    private String menuTitle;
    /**
     * menu icon (drawable resource id)
     */
    private int menuPic;

    /**
     * Returns menuId, which is 0 when never set, since int fields default to 0.
     */
    public int getType() {
        return menuId;
    }

    public void setType(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuOrder() {
        return menuOrder;
    }

    public void setMenuOrder(int menuOrder) {
        this.menuOrder = menuOrder;
    }

    public String getTitle() {
        return menuTitle;
    }

    public void setTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    /**
     * Returns the icon's drawable resource id as stored, without checking that such a resource
     * exists.
     */
    public int getPic() {
        return menuPic;
    }

    public void setPic(int menuPic) {
        this.menuPic = menuPic;
    }


    /**
     * BaseTO's part is written first, and the constructor calls super(in) first to consume it.
     * Only then does it read menuId, menuOrder, menuTitle and menuPic, in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.menuId);
        dest.writeInt(this.menuOrder);
        dest.writeString(this.menuTitle);
        dest.writeInt(this.menuPic);
    }

    public PopupWindowMenuTo() {
    }

    protected PopupWindowMenuTo(Parcel in) {
        super(in);
        this.menuId = in.readInt();
        this.menuOrder = in.readInt();
        this.menuTitle = in.readString();
        this.menuPic = in.readInt();
    }

    /**
     * Creates instances through the Parcel constructor, so the BaseTO part is consumed before this
     * class's four fields.
     */
    public static final Parcelable.Creator<PopupWindowMenuTo> CREATOR = new Parcelable.Creator<PopupWindowMenuTo>() {
        @Override
        public PopupWindowMenuTo createFromParcel(Parcel source) {
            return new PopupWindowMenuTo(source);
        }

        @Override
        public PopupWindowMenuTo[] newArray(int size) {
            return new PopupWindowMenuTo[size];
        }
    };

    /**
     * Returns 0 because none of this class's own fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
