/*
 * Carries the announcement messages that Gson reads from the JSON array "datas", and lets that
 * list travel between Android components as a Parcelable. AnnouncementListTO holds one of these
 * under its "res" key and passes its list and emptiness checks through to here.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公告列表
 */
public class AnnouncementWapperTO implements Parcelable {
    /**
     * 公告数据
     */
    @SerializedName("datas")
    private List<MessageTO> announcementList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a count followed by each MessageTO; a null list is written as a count of -1, so
        // it comes back as null rather than as an empty list.
        dest.writeTypedList(this.announcementList);
    }

    public AnnouncementWapperTO() {
    }

    protected AnnouncementWapperTO(Parcel in) {
        // Rebuilds a new ArrayList through MessageTO.CREATOR, matching the layout written by
        // writeTypedList.
        this.announcementList = in.createTypedArrayList(MessageTO.CREATOR);
    }

    public static final Parcelable.Creator<AnnouncementWapperTO> CREATOR = new Parcelable.Creator<AnnouncementWapperTO>() {
        @Override
        public AnnouncementWapperTO createFromParcel(Parcel source) {
            return new AnnouncementWapperTO(source);
        }

        @Override
        public AnnouncementWapperTO[] newArray(int size) {
            return new AnnouncementWapperTO[size];
        }
    };

    /**
     * 获取消息列表
     */
    public List<MessageTO> getAnnouncementList() {
        return announcementList;
    }

    /**
     * 设置消息列表
     */
    public void setAnnouncementList(List<MessageTO> announcementList) {
        this.announcementList = announcementList;
    }

    /**
     * 判断公告列表中是否有消息
     */
    public boolean hasAnnouncements() {
        // Gives true only when at least one message is present.
        return announcementList != null && !announcementList.isEmpty();
    }
}
