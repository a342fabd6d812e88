/*
 * Wraps a des text, a redirct_url, an int mission_count and a list of WelFareMissionTO items over
 * the WelFareModelTO state, for Gson parsing and Parcel transport. The list nests two levels deep,
 * since each mission writes its own list of WelFareRewardTO, so the whole tree is serialised
 * through the element CREATORs in one pass. Write and read order must match at every level.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareMissionModelTO extends WelFareModelTO implements Parcelable{

    @SerializedName("des")
    String des;
    @SerializedName("redirct_url")
    String redirct_url;
    @SerializedName("mission_count")
    int mission_count;
    @SerializedName("mission_list")
    List<WelFareMissionTO> mission_list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.des);
        dest.writeString(this.redirct_url);
        // mission_count is stored apart from the list, and nothing here checks that it equals the
        // size of mission_list.
        dest.writeInt(this.mission_count);
        dest.writeTypedList(this.mission_list);
    }

    public WelFareMissionModelTO() {
    }

    protected WelFareMissionModelTO(Parcel in) {
        super(in);
        this.des = in.readString();
        this.redirct_url = in.readString();
        this.mission_count = in.readInt();
        // Each element comes from WelFareMissionTO.CREATOR; a null list on the write side comes
        // back as null here, not as an empty list.
        this.mission_list = in.createTypedArrayList(WelFareMissionTO.CREATOR);
    }

    public static final Creator<WelFareMissionModelTO> CREATOR = new Creator<WelFareMissionModelTO>() {
        @Override
        public WelFareMissionModelTO createFromParcel(Parcel source) {
            return new WelFareMissionModelTO(source);
        }

        @Override
        public WelFareMissionModelTO[] newArray(int size) {
            return new WelFareMissionModelTO[size];
        }
    };

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }

    public int getMission_count() {
        return mission_count;
    }

    public void setMission_count(int mission_count) {
        this.mission_count = mission_count;
    }

    public List<WelFareMissionTO> getMission_list() {
        return mission_list;
    }

    public void setMission_list(List<WelFareMissionTO> mission_list) {
        this.mission_list = mission_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
