/*
 * Extends WelFareModelTO with a description, a redirect URL and a list of WelFareActionTO entries,
 * filled from JSON by Gson. The parceled form is the parent's part, then des, redirct_url and the
 * list. The Parcel constructor calls super(in) before reading those three in the same order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareActionModelTO extends WelFareModelTO{
    /**
     * These fields have package access, so other classes in this package can read or assign them
     * directly without the getters.
     */
    @SerializedName(value="des")
    String des;
    @SerializedName(value="redirct_url")
    String redirct_url;
    @SerializedName(value="activities_list")
    List<WelFareActionTO> activities_list;

    public WelFareActionModelTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's part goes first, so that super(in) in the Parcel constructor consumes
        // exactly what the parent wrote.
        super.writeToParcel(dest, flags);
        dest.writeString(this.des);
        dest.writeString(this.redirct_url);
        // A null list is written as a length of -1 and comes back as null.
        dest.writeTypedList(activities_list);

    }

    protected WelFareActionModelTO(Parcel in) {
        super(in);
        this.des = in.readString();
        this.redirct_url = in.readString();
        // WelFareActionTO.CREATOR rebuilds each element of the list.
        this.activities_list = in.createTypedArrayList(WelFareActionTO.CREATOR);
    }

    public static final Parcelable.Creator<WelFareActionModelTO> CREATOR = new Parcelable.Creator<WelFareActionModelTO>() {
        public WelFareActionModelTO createFromParcel(Parcel source) {
            return new WelFareActionModelTO(source);
        }

        public WelFareActionModelTO[] newArray(int size) {
            return new WelFareActionModelTO[size];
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

    public List<WelFareActionTO> getActivities_list() {
        return activities_list;
    }

    public void setActivities_list(List<WelFareActionTO> activities_list) {
        this.activities_list = activities_list;
    }
}
