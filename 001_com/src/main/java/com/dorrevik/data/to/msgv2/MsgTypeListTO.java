/*
 * Wraps a Gson-parsed list of MsgTypeTO entries found under the JSON key list, and parcels it with
 * writeTypedList after the base-class part. The Parcel constructor that CREATOR calls and
 * readFromParcel both rebuild the list through MsgTypeTO.CREATOR, so entries come back as new
 * MsgTypeTO objects.
 */
package com.dorrevik.data.to.msgv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.data.to.BaseTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息类型列表
 */
public class MsgTypeListTO extends BaseTO {

    @SerializedName("list")
    private List<MsgTypeTO> list;

    public List<MsgTypeTO> getList() {
        return list;
    }

    public void setList(List<MsgTypeTO> list) {
        this.list = list;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the count followed by each element, and a null list is read back as null.
        dest.writeTypedList(list);
    }

    /**
     * Replaces the whole list with a newly built one and does not add to the current list.
     */
    public void readFromParcel(Parcel source) {
        list = source.createTypedArrayList(MsgTypeTO.CREATOR);
    }

    public MsgTypeListTO() {
    }

    protected MsgTypeListTO(Parcel in) {
        super(in);
        list = in.createTypedArrayList(MsgTypeTO.CREATOR);
    }

    public static final Parcelable.Creator<MsgTypeListTO> CREATOR = new Parcelable.Creator<MsgTypeListTO>() {
        @Override
        public MsgTypeListTO createFromParcel(Parcel source) {
            return new MsgTypeListTO(source);
        }

        @Override
        public MsgTypeListTO[] newArray(int size) {
            return new MsgTypeListTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
