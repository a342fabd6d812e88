/*
 * Holds a list of message-center entries under the msg_types key on top of the BaseTO fields. The
 * list is parceled right after the base part, and toString prints it with the base message code
 * and description.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:游戏中心消息列表TO
 */
public class CenterMessageListTO extends BaseTO implements Parcelable {

    /**
     * 服务器提供
     */
    @SerializedName("msg_types") private List<CenterMessageTO> msg_types = new ArrayList<CenterMessageTO>();


    /**
     * The field initializer gives msg_types an empty list, so when the msg_types key is absent
     * Gson leaves it empty instead of null.
     */
    public CenterMessageListTO() {
    }

    public List<CenterMessageTO> getMsg_types() {
        return msg_types;
    }

    public void setMsg_types(List<CenterMessageTO> msg_types) {
        this.msg_types = msg_types;
    }

    @Override public String toString() {
        return "CenterMessageListTO{" +
                       "msg_code='" + getMsgCode() + '\'' +
                       ", msg_desc='" + getMsgDesc() + '\'' +
                       ", msg_types=" + msg_types +
                       '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes the element count and then each element with its type tag, so each
        // CenterMessageTO goes out through its own writeToParcel.
        dest.writeList(this.msg_types);
    }

    protected CenterMessageListTO(Parcel in) {
        super(in);
        // readList appends into the list that the field initializer has already created before
        // this constructor body runs; the class loader lets the stored CenterMessageTO class names
        // be resolved.
        in.readList(this.msg_types, CenterMessageTO.class.getClassLoader());
    }

    public static final Creator<CenterMessageListTO> CREATOR = new Creator<CenterMessageListTO>() {
        public CenterMessageListTO createFromParcel(Parcel source) {
            return new CenterMessageListTO(source);
        }

        public CenterMessageListTO[] newArray(int size) {
            return new CenterMessageListTO[size];
        }
    };
}
