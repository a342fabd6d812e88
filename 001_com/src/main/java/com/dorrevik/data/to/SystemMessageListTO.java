/*
 * Wraps the system message response, which arrives under the JSON key res as a
 * SystemMessageWapperTO. It exposes the message list and an emptiness check with null guards, and
 * the wrapper is the only thing it parcels.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SystemMessageListTO implements Parcelable {
    @SerializedName("res")
    private SystemMessageWapperTO message;

    public SystemMessageWapperTO getMessage() {
        return message;
    }

    public void setMessage(SystemMessageWapperTO message) {
        this.message = message;
    }

    /**
     * Returns null, not an empty list, when no wrapper was received.
     */
    public List<SystemMessageTO> getMessageList() {
        return message == null ? null : message.getMessageList();
    }

    /**
     * False when the wrapper is absent; otherwise the wrapper's own hasMessages decides.
     */
    public boolean hasMessages() {
        return message != null && message.hasMessages();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is fixed at 0 instead of forwarding the caller's flags. A null wrapper is
        // allowed and comes back as null.
        dest.writeParcelable(this.message, 0);
    }

    public SystemMessageListTO() {
    }

    protected SystemMessageListTO(Parcel in) {
        this.message = in.readParcelable(SystemMessageWapperTO.class.getClassLoader());
    }

    /**
     * Relies on the wrapper's own toString for the message part.
     */
    @Override
    public String toString() {
        return "SystemMessageListTO{" +
                "message=" + message +
                '}';
    }

    public static final Creator<SystemMessageListTO> CREATOR = new Creator<SystemMessageListTO>() {
        @Override
        public SystemMessageListTO createFromParcel(Parcel source) {
            return new SystemMessageListTO(source);
        }

        @Override
        public SystemMessageListTO[] newArray(int size) {
            return new SystemMessageListTO[size];
        }
    };
}
