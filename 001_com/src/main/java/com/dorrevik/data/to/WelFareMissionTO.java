/*
 * Holds one item of the mission list in WelFareMissionModelTO: id, name, type, activity id and
 * status, an end_date held as a long, a redirct_url, a list of WelFareRewardTO and a mission_des
 * text. Gson fills it from the annotated keys, and the parent rebuilds a list of these through
 * CREATOR. The Parcel layout is the BaseTO state, then the fields in declaration order, with the
 * reward list written before the final string.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareMissionTO extends BaseTO implements Parcelable{

    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    @SerializedName("type")
    int type;
    @SerializedName("activity_id")
    long activity_id;
    @SerializedName("activity_status")
    int activity_status;
    /**
     * Gson builds this class through its no-argument constructor, so a JSON object without
     * end_date leaves it at 0.
     */
    @SerializedName("end_date")
    long end_date;
    @SerializedName("redirct_url")
    String redirct_url;
    @SerializedName("reward_list")
    List<WelFareRewardTO> reward_list;
    @SerializedName("mission_des")
    String mission_des;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.activity_id);
        dest.writeInt(this.activity_status);
        dest.writeLong(this.end_date);
        dest.writeString(this.redirct_url);
        // Each reward is written by its own writeToParcel; a null reward_list reads back as null.
        dest.writeTypedList(this.reward_list);
        dest.writeString(this.mission_des);
    }

    public WelFareMissionTO() {
    }

    /**
     * The reads follow the write order above; reward_list must be read before mission_des or that
     * string would be taken from list bytes.
     */
    protected WelFareMissionTO(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.activity_id = in.readLong();
        this.activity_status = in.readInt();
        this.end_date = in.readLong();
        this.redirct_url = in.readString();
        this.reward_list = in.createTypedArrayList(WelFareRewardTO.CREATOR);
        this.mission_des = in.readString();
    }

    public static final Creator<WelFareMissionTO> CREATOR = new Creator<WelFareMissionTO>() {
        @Override
        public WelFareMissionTO createFromParcel(Parcel source) {
            return new WelFareMissionTO(source);
        }

        @Override
        public WelFareMissionTO[] newArray(int size) {
            return new WelFareMissionTO[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(long activity_id) {
        this.activity_id = activity_id;
    }

    public int getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(int activity_status) {
        this.activity_status = activity_status;
    }

    /**
     * The getter boxes the long into a Long, and the setter unboxes its argument, so passing null
     * to setEnd_date throws a NullPointerException.
     */
    public Long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Long end_date) {
        this.end_date = end_date;
    }

    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }

    public List<WelFareRewardTO> getReward_list() {
        return reward_list;
    }

    public void setReward_list(List<WelFareRewardTO> reward_list) {
        this.reward_list = reward_list;
    }

    public String getMission_des() {
        return mission_des;
    }

    public void setMission_des(String mission_des) {
        this.mission_des = mission_des;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
