/*
 * Carries two lists of VipDetailTO entries, one from the vipPrivilege key and one from
 * svipPrivilege, on top of the BaseTO part. Both lists go into a Parcel as typed lists in that
 * order and are rebuilt with VipDetailTO.CREATOR. Swapping the order in one method only would
 * place each list's entries in the other field.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitVipPrivilegeTO extends BaseTO {
    /**
     * vip特权详情列表
     */
    @SerializedName("vipPrivilege")
    private List<VipDetailTO> vipDetailInfoTOList;
    /**
     * svip特权详情列表
     */
    @SerializedName("svipPrivilege")
    private List<VipDetailTO> svipDetailInfoTOList;

    public List<VipDetailTO> getVipDetailInfoTOList() {
        return vipDetailInfoTOList;
    }

    public void setVipDetailInfoTOList(List<VipDetailTO> vipDetailInfoTOList) {
        this.vipDetailInfoTOList = vipDetailInfoTOList;
    }

    public List<VipDetailTO> getSvipDetailInfoTOList() {
        return svipDetailInfoTOList;
    }

    public void setSvipDetailInfoTOList(List<VipDetailTO> svipDetailInfoTOList) {
        this.svipDetailInfoTOList = svipDetailInfoTOList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each list is written as its size followed by every entry, or as -1 when null, so the
        // second list begins right after the last entry of the first.
        dest.writeTypedList(this.vipDetailInfoTOList);
        dest.writeTypedList(this.svipDetailInfoTOList);
    }

    /**
     * Leaves both lists null until they are set.
     */
    public InitVipPrivilegeTO() {
    }

    protected InitVipPrivilegeTO(Parcel in) {
        super(in);
        // Read in the same vip-then-svip order; a size of -1 yields a null list, not an empty one.
        this.vipDetailInfoTOList = in.createTypedArrayList(VipDetailTO.CREATOR);
        this.svipDetailInfoTOList = in.createTypedArrayList(VipDetailTO.CREATOR);
    }

    public static final Parcelable.Creator<InitVipPrivilegeTO> CREATOR = new Parcelable.Creator<InitVipPrivilegeTO>() {
        @Override
        public InitVipPrivilegeTO createFromParcel(Parcel source) {
            return new InitVipPrivilegeTO(source);
        }

        @Override
        public InitVipPrivilegeTO[] newArray(int size) {
            return new InitVipPrivilegeTO[size];
        }
    };
}
