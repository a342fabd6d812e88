/*
 * Holds the announcement response parsed by Gson, where the JSON key "res" fills one
 * AnnouncementWapperTO that in turn carries the message list. The two query methods reach through
 * that wrapper and treat a missing wrapper as no data. The Parcelable parts let the whole tree be
 * handed between Android components.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公告列表
 */
public class AnnouncementListTO implements Parcelable {

    public AnnouncementWapperTO getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(AnnouncementWapperTO announcement) {
        this.announcement = announcement;
    }

    /**
     * 公告
     */
    @SerializedName("res")
    private AnnouncementWapperTO announcement;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the wrapper together with its class name so the Parcel constructor can rebuild
        // it; a null wrapper is written, and read back, as null.
        dest.writeParcelable(this.announcement, 0);
    }

    public AnnouncementListTO() {
    }

    protected AnnouncementListTO(Parcel in) {
        // Needs the wrapper's class loader to resolve the class name stored by writeParcelable.
        this.announcement = in.readParcelable(AnnouncementWapperTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<AnnouncementListTO> CREATOR = new Parcelable.Creator<AnnouncementListTO>() {
        @Override
        public AnnouncementListTO createFromParcel(Parcel source) {
            return new AnnouncementListTO(source);
        }

        @Override
        public AnnouncementListTO[] newArray(int size) {
            return new AnnouncementListTO[size];
        }
    };

    /**
     * 获取消息列表
     */
    public List<MessageTO> getAnnouncementList() {
        // Returns null, not an empty list, when no "res" object was parsed.
        return announcement == null ? null : announcement.getAnnouncementList();
    }

    /**
     * 判断公告列表中是否有消息
     */
    public boolean hasAnnouncements() {
        // Gives false for a missing wrapper, a null list or an empty list.
        return announcement != null && announcement.hasAnnouncements();
    }

}
