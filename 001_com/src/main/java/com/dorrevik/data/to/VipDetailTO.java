/*
 * Extends BaseTO with a list of VipPrivilegeTO entries and three svip-related values, filled from
 * JSON by Gson. The parceled form is BaseTO's part, then the list, svip, svipGrade and leastPoint.
 * The Parcel constructor calls super(in) first and then reads the same four in the same order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipDetailTO extends BaseTO{

	/**
	 * SerializedName(value="vipInfo") works the same as the one-argument form. It maps the JSON
	 * key vipInfo onto this list.
	 */
	@SerializedName(value="vipInfo")
    private List<VipPrivilegeTO> vipInfoList;
	@SerializedName(value="svip")
    private String svip;
	@SerializedName(value="svipGrade")
    private int svipGrade;
	@SerializedName(value="leastPoint")
    private int leastPoint;

    public VipDetailTO() {
    }

    public List<VipPrivilegeTO> getVipInfoList() {
        return vipInfoList;
    }

    public void setVipInfoList(List<VipPrivilegeTO> VipInfoList) {
        this.vipInfoList = VipInfoList;
    }

    public String getSvip() {
        return svip;
    }

    public void setSvip(String svip) {
        this.svip = svip;
    }

    public int getSvipGrade() {
        return svipGrade;
    }

    public void setSvipGrade(int svipGrade) {
        this.svipGrade = svipGrade;
    }

    public int getLeastPoint() {
        return leastPoint;
    }

    public void setLeastPoint(int leastPoint) {
        this.leastPoint = leastPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a length of -1 and comes back as null, not as an empty list.
        dest.writeTypedList(vipInfoList);
        dest.writeString(this.svip);
        dest.writeInt(this.svipGrade);
        dest.writeInt(this.leastPoint);
    }

    protected VipDetailTO(Parcel in) {
        super(in);
        // VipPrivilegeTO.CREATOR rebuilds each element, so that class must write and read its own
        // fields consistently for this list to come back intact.
        this.vipInfoList = in.createTypedArrayList(VipPrivilegeTO.CREATOR);
        this.svip = in.readString();
        this.svipGrade = in.readInt();
        this.leastPoint = in.readInt();
    }

    public static final Parcelable.Creator<VipDetailTO> CREATOR = new Parcelable.Creator<VipDetailTO>() {
        public VipDetailTO createFromParcel(Parcel source) {
            return new VipDetailTO(source);
        }

        public VipDetailTO[] newArray(int size) {
            return new VipDetailTO[size];
        }
    };
}
