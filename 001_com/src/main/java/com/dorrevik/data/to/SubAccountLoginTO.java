/*
 * Carries the result of a sub-account login: an access token, a list of FloatMenuItemTO entries, a
 * DrogueTO and a list of DrogueMenuTo entries, which Gson fills from the named keys. As a
 * Parcelable it writes the base fields through super first, then the token, the menu list, the
 * drogue object and the drogue menu list. The Parcel constructor reads them back in that same
 * order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubAccountLoginTO extends BaseTO {

    /** 登录后的access_token */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("menus")
    private List<FloatMenuItemTO> menus;

    @SerializedName("drogue")
    private DrogueTO drogue;

    @SerializedName("drogue_menus")
    private List<DrogueMenuTo> drogueMenus;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<FloatMenuItemTO> getMenus() {
        return menus;
    }

    public void setMenus(List<FloatMenuItemTO> menus) {
        this.menus = menus;
    }

    public DrogueTO getDrogue() {
        return drogue;
    }

    public void setDrogue(DrogueTO drogue) {
        this.drogue = drogue;
    }

    public List<DrogueMenuTo> getDrogueMenus() {
        return drogueMenus;
    }

    public void setDrogueMenus(List<DrogueMenuTo> drogueMenus) {
        this.drogueMenus = drogueMenus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.accessToken);
        // writeTypedList writes the element count and then each element without its class name, so
        // the reader must know the element type; a null list is written as a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(this.menus);
        dest.writeParcelable(this.drogue, flags);
        dest.writeTypedList(drogueMenus);
    }

    public SubAccountLoginTO() {
    }

    protected SubAccountLoginTO(Parcel in) {
        super(in);
        this.accessToken = in.readString();
        // The element type comes from the CREATOR passed in, which matches the untyped list
        // written above.
        this.menus = in.createTypedArrayList(FloatMenuItemTO.CREATOR);
        // drogue is read between the two lists, the same place writeToParcel put it.
        this.drogue = in.readParcelable(DrogueTO.class.getClassLoader());
        this.drogueMenus = in.createTypedArrayList(DrogueMenuTo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SubAccountLoginTO> CREATOR = new Parcelable.Creator<SubAccountLoginTO>() {
        @Override
        public SubAccountLoginTO createFromParcel(Parcel source) {
            return new SubAccountLoginTO(source);
        }

        @Override
        public SubAccountLoginTO[] newArray(int size) {
            return new SubAccountLoginTO[size];
        }
    };
}
