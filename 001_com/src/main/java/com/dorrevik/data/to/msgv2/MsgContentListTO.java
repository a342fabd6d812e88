/*
 * Wraps a Gson-parsed list of MsgContentTO message entries found under the JSON key list, and
 * carries it through a Parcel after the base-class part. writeToParcel stores the list with
 * writeTypedList. The Parcel constructor and readFromParcel both rebuild it with
 * MsgContentTO.CREATOR, which calls each entry's Parcel constructor.
 */
package com.dorrevik.data.to.msgv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.data.to.BaseTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息子集
 */
public class MsgContentListTO extends BaseTO {

    @SerializedName("list")
    private List<MsgContentTO> list;

    public List<MsgContentTO> getList() {
        return list;
    }

    public void setList(List<MsgContentTO> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList stores the element count and then each element. A null list is written so
        // that createTypedArrayList returns null, not an empty list.
        dest.writeTypedList(list);
    }

    /**
     * Replaces the whole list with a newly built one and does not add to the existing list.
     */
    public void readFromParcel(Parcel source) {
        list = source.createTypedArrayList(MsgContentTO.CREATOR);
    }

    public MsgContentListTO() {
    }

    protected MsgContentListTO(Parcel in) {
        super(in);
        list = in.createTypedArrayList(MsgContentTO.CREATOR);
    }

    public static final Parcelable.Creator<MsgContentListTO> CREATOR = new Parcelable.Creator<MsgContentListTO>() {
        @Override
        public MsgContentListTO createFromParcel(Parcel source) {
            return new MsgContentListTO(source);
        }

        @Override
        public MsgContentListTO[] newArray(int size) {
            return new MsgContentListTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
